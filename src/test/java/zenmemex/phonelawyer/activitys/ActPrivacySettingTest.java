/*
 * Opens settings from a fresh start, taps the privacy entry and then the policy entry, and builds
 * each started screen from its intent. The policy screen must show its title, and its WebView must
 * carry ApiUrls.PRIVACY_POLICY_URL.
 */
package zenmemex.phonelawyer.activitys;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 设置 → 隐私设置: the privacy policy from the server. */
public class ActPrivacySettingTest extends ServerTest {

    @Test
    public void privacySettingsOpenThePolicy() throws Exception {
        ActSetting settings = ActSettingTest.openSettings(BaseLoginActivityTest.start());
        settings.findViewById(R.id.notice_relayId).performClick();
        ActPrivacySetting page = Robolectric.buildActivity(ActPrivacySetting.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertNotNull(find(page.getWindow().getDecorView(), "隐私设置"));
        settle();
        page.findViewById(R.id.user_privacy).performClick();
        ActUserControl policy = Robolectric.buildActivity(ActUserControl.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertNotNull(find(policy.getWindow().getDecorView(), "有章阅读隐私政策"));
        // The view is the com.tencent.smtt.sdk WebView, so it is cast to that class to read its
        // URL.
        assertEquals(ApiUrls.PRIVACY_POLICY_URL, ((com.tencent.smtt.sdk.WebView) policy.findViewById(R.id.mWebview)).getUrl());
    }
}
