/*
 * Walks from the settings page to the about page and then to the agreement page. The about page
 * must show a version line built from its own getVersionName, and tapping the agreement entry must
 * start a page whose web view holds ApiUrls.USER_SERVICE_AGREEMENT_URL.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 设置 → 关于我们: the app's version, and the user agreement from the server. */
public class ActAboutUsTest extends ServerTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        ActSetting settings = ActSettingTest.openSettings(BaseLoginActivityTest.start());
        settings.findViewById(R.id.aboutLayout).performClick();
        // Each next page is built from the very intent the previous page started, so it receives
        // the same extras it would get on a device.
        ActAboutUs page = Robolectric.buildActivity(ActAboutUs.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        assertNotNull(find(page.getWindow().getDecorView(), "版本号：" + page.getVersionName(page)));
        tap(find(page.getWindow().getDecorView(), "用户协议"));
        ActUserControl agreement = Robolectric.buildActivity(ActUserControl.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertNotNull(find(agreement.getWindow().getDecorView(), "有章阅读用户服务协议"));
        assertEquals(ApiUrls.USER_SERVICE_AGREEMENT_URL,
                ((com.tencent.smtt.sdk.WebView) agreement.findViewById(R.id.mWebview)).getUrl());
    }
}
