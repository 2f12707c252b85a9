package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's detail page, opened from the home tab: it shows the server's title, price and intro,
 * and its catalogue button opens the catalogue.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActBookDetailTest extends ServerTest {

    @Test
    public void aBookShowsItsTitlePriceIntroAndCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View book = null;
        for (int i = 0; i < 20 && book == null; i++) {
            settle();
            book = find(main.getWindow().getDecorView(), "民法典合同编解读");
        }
        tap(book);
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        View root = detail.getWindow().getDecorView();
        assertNotNull("title", find(root, "民法典合同编解读"));
        assertNotNull("intro", findPart(root, "合同编的条文、要点与典型案例。"));
        assertNotNull("price", findPart(root, "30"));
        tap(detail.findViewById(R.id.act_bookdetail_catLogLay));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActCatlog.class.getName(), next.getComponent().getClassName());
        ActCatlog catalogue = Robolectric.buildActivity(ActCatlog.class, next).setup().get();
        assertNotNull(findPart(catalogue.getWindow().getDecorView(), "第二章 合同的效力"));
    }
}
