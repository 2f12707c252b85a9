package zenmemex.phonelawyer.activitys;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.HttpUtil;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertNotNull;

/**
 * Browsing history (最近浏览): what the user looked at is listed under its day, and clearing it empties it.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActScanHistoryTest extends ServerTest {

    @Test
    public void aViewedBookIsListedAndCleared() throws Exception {
        MainActivity main = openMine();
        HttpUtil.addScanHistory(main, "b1", 7, null);
        settle();
        ActScanHistory history = open(main, R.id.fgt_mine_scan_historyLayId, ActScanHistory.class);
        assertNotNull("the viewed book is listed", waitFor(history, "民法典合同编解读"));

        tap(history.findViewById(2131297034));
        confirm(R.id.sOK);
        assertNotNull("the cleared history shows its empty state", waitFor(history, "暂无浏览记录"));
    }
}
