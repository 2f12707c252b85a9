package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;

/**
 * One effect level's laws, as the law search's level header opens them: five a page, the next page
 * on pulling up, and at the end the app says it is the last page.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActLawDetailListTest extends ServerTest {

    @Test
    public void aLevelsLawsComePageByPageToTheEnd() throws Exception {
        // The same extras the law search's level header passes.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActLawDetailList.class)
                .putExtra("keywords", "contentMix:\"法规\"").putExtra("keyword", "法规").putExtra("sort", "5")
                .putExtra("effectLevelCode", "000001").putExtra("headName", "法律");
        ActLawDetailList list = Robolectric.buildActivity(ActLawDetailList.class, open).setup().get();
        // Settle up to ten times, until the first page of five has arrived.
        for (int i = 0; i < 10 && list.laws.size() < 5; i++) settle();
        assertEquals("the first page", 5, list.laws.size());
        list.onLoadMore();
        for (int i = 0; i < 10 && list.laws.size() < 6; i++) settle();
        assertEquals("the level's sixth law comes on the second page", 6, list.laws.size());
        // The empty third page is reported by a toast and adds nothing to the list.
        list.onLoadMore();
        settle();
        settle();
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(6, list.laws.size());
    }
}
