/*
 * Tests the ActWebview screen. One test follows a push notice through PushMessageReceiver to the
 * intent it starts, then builds the screen from that intent. The others open the screen directly
 * with openPage and then drive its JavaScript interfaces or its WebViewClient. callFromPage runs a
 * bridge method on its own thread, joins that thread and then drains the main looper, so UI work
 * the bridge posted has run before any assertion.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.ApiUrls;
import cn.jpush.android.api.NotificationMessage;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.jpush.PushMessageReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages: a tapped push notice of page 22 opens its address in the app's web screen.
 */
public class ActWebviewTest extends ServerTest {

    @Test
    public void aPushedPageOpensInTheWebScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = ApiUrls.BASE_URL + "h5/about/questions";
        NotificationMessage notice = new NotificationMessage();
        notice.msgId = "n1";
        notice.notificationTitle = "常见问题";
        notice.notificationContent = "购买后在哪里阅读？";
        // The extras are a JSON string. Page "22" with the address in "value" is the case that
        // should lead to the web screen.
        notice.notificationExtras = "{\"page\":\"22\",\"value\":\"" + url + "\"}";
        new PushMessageReceiver().onNotifyMessageOpened(app, notice);

        // getNextStartedActivity hands back the intent the receiver started, or null if it started
        // none.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the notice opens a page", next);
        assertEquals(ActWebview.class.getName(), next.getComponent().getClassName());
        // The screen is built from the receiver's own intent, so it reads exactly the extras the
        // receiver put there.
        ActWebview web = Robolectric.buildActivity(ActWebview.class, next).setup().get();
        assertNotNull("the web screen shows the notice's title", waitFor(web, "常见问题"));
        // The WebView must have loaded the pushed address unchanged.
        assertEquals(url, web.webView.getUrl());
    }

    /** The web screen on a page of the app's server. */
    private static ActWebview openPage(String url) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ActWebview.class, new Intent(app, ActWebview.class)
                .putExtra("url", url).putExtra("title", "视频")).setup().get();
    }

    /** Calls the page's script bridge as the WebView does: on its own thread, not the UI thread. */
    private static Throwable callFromPage(Runnable call) throws InterruptedException {
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // A Throwable is caught and stored rather than lost on the bridge thread, so a null return
        // means the call finished without throwing.
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failed.set(t);
            }
        }, "JavaBridge");
        bridge.start();
        // Joining before idling makes sure everything the call posted is already queued when the
        // main looper is drained.
        bridge.join();
        ShadowLooper.idleMainLooper();
        return failed.get();
    }

    @Test
    public void thePlayersFullscreenButtonTurnsTheScreenToFullscreen() throws Exception {
        ActWebview web = openPage(ApiUrls.BASE_URL + "h5/video/youku");
        ActWebview.JsFullscreenBridge onClick =
                (ActWebview.JsFullscreenBridge) shadowOf(web.webView).getJavascriptInterface("onClick");
        assertNull("the page's fullscreen call goes through", callFromPage(onClick::fullscreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        assertTrue("the window is fullscreen",
                (web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void thePagesLoginButtonShowsTheWaitBoxOnTheScreen() throws Exception {
        ActWebview web = openPage(ApiUrls.BASE_URL + "h5/about/questions");
        ActWebview.JsLoginBridge android =
                (ActWebview.JsLoginBridge) shadowOf(web.webView).getJavascriptInterface("android");
        assertNull("the page's login call goes through", callFromPage(android::appLogin));
        // The latest dialog has to be the one the login call created, and it must be showing
        // rather than only built.
        assertNotNull("the wait box shows", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesThePageOpen() throws Exception {
        String url = ApiUrls.BASE_URL + "h5/about/questions";
        ActWebview web = openPage(url);
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // The first page is reported as finished before a link is tried, as it would be after a
        // real load.
        client.onPageFinished(web.webView, url);
        // With activity checking on, Robolectric's startActivity throws when nothing resolves the
        // intent, just as on a phone without the linked app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the phone takes the link
        // A true result means the client handled the weixin link itself instead of letting the
        // WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "weixin://dl/business/?t=abc"));
        assertFalse("the web screen stays", web.isFinishing());
    }
}
