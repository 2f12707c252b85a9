package zenmemex.phonelawyer.activitys;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.common.ApiUrls;
import cn.jpush.android.api.NotificationMessage;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.jpush.PushMessageReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // The extras are JSON: "page" 22 selects the web screen, and "value" carries the address
        // it opens.
        notice.notificationExtras = "{\"page\":\"22\",\"value\":\"" + url + "\"}";
        // Called directly, as on a tapped notice. The context is the application, so the started
        // page is read from it.
        new PushMessageReceiver().onNotifyMessageOpened(app, notice);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the notice opens a page", next);
        assertEquals(ActWebview.class.getName(), next.getComponent().getClassName());
        ActWebview web = Robolectric.buildActivity(ActWebview.class, next).setup().get();
        assertNotNull("the web screen shows the notice's title", waitFor(web, "常见问题"));
        // The address reaches the web view unchanged.
        assertEquals(url, web.webView.getUrl());
    }
}
