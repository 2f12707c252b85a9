/*
 * Builds MainActivity against a server set up per test through StandInServer, then checks the
 * dialogs raised at start. The private start settles twice so the start requests and the dialogs
 * that follow one another have run. A second start within the same test shows what the app stored
 * after a dialog was seen or closed, read as a null dialog field.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.common.ApiUrls;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's start dialogs: the server's notice shows once; a campaign's picture opens the campaign's page;
 * a newer release asks to update through the app market, and once closed it is not asked at the next start; a forced
 * one cannot be closed and its update downloads the new package to install. The header's cart opens the cart.
 */
public class MainActivityTest extends ServerTest {

    @Test
    public void theServersNoticeShowsOnce() throws Exception {
        MainActivity main = start();
        assertTrue(main.noticeDialog.isShowing());
        assertNotNull(find(main.noticeDialog.getWindow().getDecorView(), "新用户注册即可阅读免费内容。"));
        tap(main.noticeDialog.findViewById(R.id.known));
        assertFalse(main.noticeDialog.isShowing());
        // A second MainActivity reads what the first one stored, so no notice dialog is made.
        assertNull("a seen notice is not shown again", start().noticeDialog);
    }

    @Test
    public void aCampaignsPictureOpensItsPage() throws Exception {
        // The campaign is set on the server before start, since the dialog is decided during
        // start.
        StandInServer.launchCampaign("spring");
        MainActivity main = start();
        assertTrue(main.activityDialog.isShowing());
        // The close button appears only once the picture has loaded, so its visibility serves as
        // the load check.
        assertEquals("the picture loaded", View.VISIBLE, main.activityDialog.closeButton.getVisibility());
        ActH5Detail page = open(main, main.activityDialog.topImage, ActH5Detail.class);
        assertFalse(main.activityDialog.isShowing());
        assertNotNull(find(page.getWindow().getDecorView(), "活动详情"));
        // The page's WebView is the com.tencent.smtt.sdk class, not android.webkit, so its URL is
        // read from it directly.
        String url = ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webviewId)).getUrl();
        // The campaign id act-2 is followed by & and further query parameters.
        assertTrue(url, url.startsWith(ApiUrls.ACTIVITY_URL + "act-2&"));
        // The URL is fetched for real, so the server's campaign page must carry the campaign's
        // text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("读书节期间全场图书八折。"));
        }
    }

    @Test
    public void aNewerReleaseAsksToUpdateThroughTheMarketUntilClosed() throws Exception {
        // 3.3.0 is a release that can be closed; the next test's 4.0.0 is a forced one.
        StandInServer.release("3.3.0");
        MainActivity main = start();
        assertTrue(main.updateDialog.isShowing());
        assertNotNull(find(main.updateDialog.getWindow().getDecorView(), "新增听书倍速播放。"));
        tap(main.updateDialog.findViewById(R.id.update));
        Intent market = shadowOf(main).getNextStartedActivity();
        // The update button opens the market's details page for this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        tap(main.updateDialog.findViewById(R.id.close));
        settle();
        assertFalse(main.updateDialog.isShowing());
        // The start dialogs are chained: closing the update dialog lets the notice dialog show.
        assertTrue("closing goes on to the notice", main.noticeDialog.isShowing());
        assertNull("a closed release is not asked at the next start", start().updateDialog);
    }

    @Test
    public void aForcedReleaseCannotBeClosedAndIsDownloadedToInstall() throws Exception {
        // The permissions are granted up front so the download does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyUtil.toPermissionArray(423));
        StandInServer.release("4.0.0");
        MainActivity main = start();
        assertEquals(View.GONE, main.updateDialog.closeView.getVisibility());
        tap(main.updateDialog.findViewById(R.id.update));
        Intent next = null;
        // Polls up to ten settles while the package downloads.
        for (int i = 0; i < 10 && next == null; i++) {
            settle();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the downloaded update asks to be allowed to install", next);
        // Installing goes through the unknown-app-sources setting, Android's gate for installing
        // packages from an app.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        // The forced dialog stays open while the install is pending.
        assertTrue(main.updateDialog.isShowing());
    }

    @Test
    public void theHeadersCartOpensTheCart() throws Exception {
        MainActivity main = start();
        logIn(main);
        settle();
        touch(find(main.getWindow().getDecorView(), "购物车"));
        // next checks that the touch started ActCartList.
        next(main, ActCartList.class);
    }

    /**
     * Used for every start in this file, including the second starts that check what was stored.
     */
    private static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        settle();
        return main;
    }
}
