/*
 * Builds the splash page and follows the agreement link in its privacy dialog into
 * ActUserControlNew. The page is checked by its title text and by the URL its WebView last loaded.
 */
package zenmemex.phonelawyer.activitys;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The first start's privacy consent: its agreement link shows the server's user agreement. */
public class ActUserControlNewTest extends ServerTest {

    @Test
    public void theConsentsLinkOpensTheAgreement() throws Exception {
        ActLdSplash splash = Robolectric.buildActivity(ActLdSplash.class).setup().get();
        settle();
        // The link is clicked inside the latest dialog; the Intent it starts is then built into
        // the agreement page.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agreement).performClick();
        ActUserControlNew page = Robolectric.buildActivity(ActUserControlNew.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertNotNull(find(page.getWindow().getDecorView(), "有章阅读用户服务协议"));
        // USER_AGREENMENT is used as spelled; the check reads Robolectric's record of the
        // WebView's last loaded URL.
        assertEquals(ApiUrls.USER_AGREENMENT, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
