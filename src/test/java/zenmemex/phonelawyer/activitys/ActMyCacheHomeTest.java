/*
 * Runs three download scenarios with ServerTest's helpers. The first buys a book, taps download on
 * its detail page and catches the started service intent. It runs DownloadService with that intent
 * until the local database reports status 2, then opens the cached book in the reader and deletes
 * it with a long click. The second serves a 64 KiB file from a local HttpServer, pauses the
 * download partway and starts it again. It checks that the last request's Range begins at the byte
 * count saved through ThreadDao and that the file on disk equals the body. The third opens the
 * cache screen with nothing downloaded and looks for both empty texts.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.geometerplus.android.fbreader.FBReader;

import app.data.DbManager;
import app.data.LocalDbHelper;
import dao.ThreadDao;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import static app.home.HasBuyHomeFgtTest.buy;
import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
        // The id and type match the bookId and type extras given to the detail page below.
        buy(main, "b1:7");
        ActBookDetail book = Robolectric.buildActivity(ActBookDetail.class,
                new Intent(main, ActBookDetail.class).putExtra("bookId", "b1").putExtra("type", 7)).setup().get();
        waitFor(book, "民法典合同编解读");
        tap(book.findViewById(R.id.head_download_state));
        Intent download = null;
        // The service may start a few looper rounds after the tap, so up to ten settles are tried;
        // each round drains every started service intent and keeps the download one.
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
        // Robolectric only records started services, so the test runs the service itself with the
        // caught intent.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        int status = 0;
        // Polls for up to twenty settles until the database reports status 2, which the test
        // treats as finished.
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
        for (int i = 0; i < 5 && reader == null; i++) {
            settle();
            reader = shadowOf(cache).getNextStartedActivity();
        }
        assertEquals("the book opens in the reader", FBReader.class.getName(), reader.getComponent().getClassName());
        // Climbs from the matched text view to the item view that the RecyclerView holds, which is
        // the one that gets the long click.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        confirm(R.id.sOK);
        // null means the title is no longer found on the screen.
        assertNull("the deleted book is gone", waitFor(cache, "民法典合同编解读"));
        assertFalse(LocalDbHelper.isDownloadingExists(DbManager.getInstance().getWritableDatabase(), "b1", 7));
        assertFalse("the file is deleted", LocalDbHelper.isLocalFileExists(7, "b1"));
    }

    @Test
    public void aPausedDownloadGoesOnFromWhereItStopped() throws Exception {
        app.common.UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), app.common.UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        byte[] body = new byte[64 * 1024];
        // The values i*31 mod 251 vary from byte to byte, so bytes written at a wrong offset would
        // change the file.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 % 251);
        // a file host like the stand-in (whole body, 200); the first download holds after 8 KiB until the pause
        List<String> ranges = new CopyOnWriteArrayList<>();
        CountDownLatch pausedLatch = new CountDownLatch(1);
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/d1.epub", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) ranges.add(range);
            // Status 200 and the full length are sent whatever the Range header asks for.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                int from = 0;
                // Only the first ranged request is held after 8192 bytes, until the test releases
                // the latch or 10 seconds pass; it then sends the rest.
                if (range != null && ranges.size() == 1) {
                    out.write(body, 0, 8192);
                    out.flush();
                    pausedLatch.await(10, TimeUnit.SECONDS);
                    from = 8192;
                }
                out.write(body, from, body.length - from);
            } catch (IOException | InterruptedException closedByTheApp) {
            }
        });
        // A cached pool lets the held first request and the resumed request be served at the same
        // time.
        host.setExecutor(Executors.newCachedThreadPool());
        host.start();
        try {
            // Port 0 above picks any free port, which is read back here.
            String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/d1.epub";
            FileInfo info = new FileInfo("d1", "d1", url, 0, 0, false);
            info.setType(7);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                    .setAction("ACTION_START").putExtra("fileInfo", info);
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
            for (int i = 0; i < 20 && ranges.isEmpty(); i++) settle();
            // 65535 is the last index of the 64 KiB body, so the first request asks for the whole
            // file.
            assertEquals("the download starts from the first byte", "bytes=0-65535", ranges.get(0));

            // the pause button of the downloading list
            MyUtil.sendAppBroadcast(service, new Intent("ACTION_PAUSE").putExtra("fileInfo", info));
            settle();
            // Released after the pause broadcast has been handled, letting the held request send
            // its remaining bytes.
            pausedLatch.countDown();
            ThreadDao threads = new ThreadDao(service);
            int saved = 0;
            // Polls until ThreadDao holds a non-zero finished count for the URL.
            for (int i = 0; i < 10 && saved == 0; i++) {
                settle();
                saved = threads.getThreads(url).get(0).getFinished();
            }
            assertTrue("the pause keeps the bytes already downloaded", saved > 0);

            // Sending the same start intent again, with startId 2, resumes the download.
            service.onStartCommand(start, 0, 2);
            // The test treats an empty thread list for the URL as a finished download.
            for (int i = 0; i < 20 && !threads.getThreads(url).isEmpty(); i++) settle();
            // The last request must start at the saved count: with 8192 bytes saved it reads
            // bytes=8192-65535.
            assertEquals("the download goes on after the saved bytes", "bytes=" + saved + "-65535", ranges.get(ranges.size() - 1));
            assertTrue("the download finishes", threads.getThreads(url).isEmpty());
            assertArrayEquals("the file is whole", body, Files.readAllBytes(Paths.get(MyUtil.buildFilePath(7, "d1"))));
        } finally {
            // Stops the server with no delay, even when an assertion has failed.
            host.stop(0);
        }
    }

    @Test
    public void nothingDownloadedShowsTheEmptyPages() throws Exception {
        ActMyCacheHome cache = open(openMine(), R.id.mine_cache, ActMyCacheHome.class);
        assertNotNull(waitFor(cache, "暂无缓存内容"));
        // After the first tab's empty text is found, switching to the tab labelled 下载中 must show
        // its own empty text.
        tap(find(cache.getWindow().getDecorView(), "下载中"));
        assertNotNull(waitFor(cache, "暂无缓存中内容"));
    }
}
