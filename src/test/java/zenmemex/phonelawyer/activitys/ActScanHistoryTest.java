/*
 * Drives the real MainActivity with helpers inherited from ServerTest: it logs in, opens a book
 * from the home tab, then reaches the browsing history through the mine tab and clears it. The
 * book is opened before the history page, so the history assertion depends on that order.
 */
package zenmemex.phonelawyer.activitys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Browsing history (最近浏览): a book the user opened is listed under its day, and clearing it empties it.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActScanHistoryTest extends ServerTest {

    @Test
    public void aBookOpenedFromTheHomeTabIsListedAndCleared() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        // Opening the book's detail page first is what the listed-row check below relies on.
        open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        ActScanHistory history = open(main, R.id.fgt_mine_scan_historyLayId, ActScanHistory.class);
        assertNotNull("the book opened from the home tab is listed", waitFor(history, "民法典合同编解读"));

        tap(find(history.getWindow().getDecorView(), "清空"));
        // The one-argument confirm inherited from ServerTest presses R.id.sOK in the dialog that
        // 清空 raises.
        confirm(R.id.sOK);
        assertNotNull("the cleared history shows its empty state", waitFor(history, "暂无浏览记录"));
        // findPart on the list view itself checks that the row is gone, not only that the
        // empty-state text appeared.
        assertNull("its row is gone", findPart(history.findViewById(R.id.act_mine_collection_listviewId), "民法典合同编解读"));
    }
}
