package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.geometerplus.android.fbreader.FBReader;

import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.download.DownloadService;

import static app.home.HasBuyHomeFgtTest.buy;
import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads (我的缓存): a bought book's file is downloaded from its detail page by the download
 * service, listed while it downloads and among the cached books after, opened in the reader, and deleted.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActMyCacheHomeTest extends ServerTest {

    @Test
    public void aBoughtBookIsDownloadedListedAndDeleted() throws Exception {
        MainActivity main = openMine();
        // the protocol was agreed on the splash screen, which keeps the media folders
        app.common.UserInfoPrefs.putBoolean(main, app.common.UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        // The same book id and type as the extras of the detail page below.
        buy(main, "b1:7");
        ActBookDetail book = Robolectric.buildActivity(ActBookDetail.class,
                new Intent(main, ActBookDetail.class).putExtra("bookId", "b1").putExtra("type", 7)).setup().get();
        waitFor(book, "民法典合同编解读");
        tap(book.findViewById(R.id.head_download_state));
        Intent download = null;
        // The service is started after the page's own requests settle, so this polls up to 10
        // times. Each round drains every started service and keeps only the one with the download
        // action.
        for (int n = 0; n < 10 && download == null; n++) {
            settle();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if ("ACTION_DOWNLOAD_BOOK".equals(i.getAction())) download = i;
            }
        }
        assertNotNull("the detail page hands the file to the download service", download);
        ActMyCacheHome cache = open(main, R.id.mine_cache, ActMyCacheHome.class);
        tap(find(cache.getWindow().getDecorView(), "下载中"));
        assertNotNull("the book is listed while it downloads", waitFor(cache, "民法典合同编解读"));
        // Robolectric does not run started services, so the captured intent is delivered by hand
        // with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        int status = 0;
        // Status 2 is the value the assertion below takes as downloaded. Polls up to 20 settles.
        for (int i = 0; i < 20 && status != 2; i++) {
            settle();
            status = LocalDbHelper.getDownloadStatus(DbManager.getInstance().getWritableDatabase(), "b1", 7);
        }
        assertEquals("the file is downloaded", 2, status);

        tap(find(cache.getWindow().getDecorView(), "已下载"));
        View row = waitFor(cache, "民法典合同编解读");
        assertNotNull("the cached book is listed", row);
        tap(row);
        Intent reader = null;
        // The reader may start only after a few settles.
        for (int i = 0; i < 5 && reader == null; i++) {
            settle();
            reader = shadowOf(cache).getNextStartedActivity();
        }
        assertEquals("the book opens in the reader", FBReader.class.getName(), reader.getComponent().getClassName());
        // The long press must reach the RecyclerView's item view, not the title text inside it.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        confirm(R.id.sOK);
        assertNull("the deleted book is gone", waitFor(cache, "民法典合同编解读"));
        // Deleting removes both the download record and the local file.
        assertFalse(LocalDbHelper.isDownloadingExists(DbManager.getInstance().getWritableDatabase(), "b1", 7));
        assertFalse("the file is deleted", LocalDbHelper.isLocalFileExists(7, "b1"));
    }

    @Test
    public void nothingDownloadedShowsTheEmptyPages() throws Exception {
        // With no downloads, both tabs show their own empty text.
        ActMyCacheHome cache = open(openMine(), R.id.mine_cache, ActMyCacheHome.class);
        assertNotNull(waitFor(cache, "暂无缓存内容"));
        tap(find(cache.getWindow().getDecorView(), "下载中"));
        assertNotNull(waitFor(cache, "暂无缓存中内容"));
    }
}
