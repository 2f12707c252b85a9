package zenmemex.phonelawyer.fragments;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: it shows the books the server serves; tapping one opens its detail page.
 */
public class FgtHomePagerTest extends ServerTest {

    @Test
    public void aBookOnTheHomeTabOpensItsDetailPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View book = waitForWhole(main, "民法典合同编解读");
        assertNotNull("the home tab shows the server's book", book);
        tap(book);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("tapping the book opens a page", next);
        assertEquals(ActBookDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("b1", next.getStringExtra("bookId"));
    }
}
