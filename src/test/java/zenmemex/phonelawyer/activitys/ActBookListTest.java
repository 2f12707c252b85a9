package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Catalogue browsing: the home tab's 图书 entry opens the book list, whose rows show the server's
 * books; tapping a row opens that book's detail page.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActBookListTest extends ServerTest {

    @Test
    public void theHomeBookEntryListsTheServersBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = null;
        for (int i = 0; i < 20 && entry == null; i++) {
            settle();
            entry = find(main.getWindow().getDecorView(), "图书");
        }
        assertNotNull("the home tab shows the 图书 entry", entry);
        tap(entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActBookList.class.getName(), next.getComponent().getClassName());

        ActBookList list = Robolectric.buildActivity(ActBookList.class, next).setup().get();
        settle();
        View root = list.getWindow().getDecorView();
        assertNotNull(find(root, "刑法总论十讲"));
        tap(find(root, "民法典合同编解读"));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActBookDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1", detail.getStringExtra("bookId"));
    }
}
