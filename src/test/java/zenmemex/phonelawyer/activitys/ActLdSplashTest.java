/*
 * Walks the launcher ActLdSplash through its start paths. Each next screen is read from the intent
 * Robolectric records as started and is built by hand from that intent. A fresh install shows
 * protocolDialog and starts nothing until agree or disagree is tapped. Agreeing stores
 * HAS_AGREE_PROTOCOL in UserInfoPrefs and leads to ActAdvertisement, then to MainActivity. Tests
 * that put HAS_AGREE_PROTOCOL, and optionally SPLASH_ID, into the prefs before building the splash
 * skip the dialog. linkTo resolves a deep link through the manifest, and the last test follows the
 * link's id and type through the ad into MainActivity and on to ActBookDetail.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.NetworkCapabilities;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.common.UserInfoPrefs;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher asks a fresh install for privacy consent, then shows the server's new splash ad and the
 * main screen, whose five tabs show what the server serves.
 */
public class ActLdSplashTest extends ServerTest {

    @Test
    public void consentLeadsThroughTheAdToTheFiveTabs() throws Exception {
        ActLdSplash splash = Robolectric.buildActivity(ActLdSplash.class).setup().get();
        settle();
        assertTrue("a fresh install asks for consent", splash.protocolDialog.isShowing());
        assertNull("nothing goes on before consent", shadowOf(splash).peekNextStartedActivity());

        tap(splash.protocolDialog.findViewById(R.id.privacy_agree));
        assertFalse(splash.protocolDialog.isShowing());
        assertTrue(UserInfoPrefs.getBoolean(splash, "HAS_AGREE_PROTOCOL", false));
        // No SPLASH_ID is stored on a fresh install, so agreeing starts the ad screen before the
        // main one.
        Intent next = nextStarted(splash);
        assertEquals("the server's ad is new", ActAdvertisement.class.getName(), next.getComponent().getClassName());
        next = nextStarted(Robolectric.buildActivity(ActAdvertisement.class, next).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(waitFor(main, "民法典合同编解读"));
        // The tabs are checked after log-in; the mine tab is expected to show the seed account's
        // name.
        logIn(main);
        // tabs and served are parallel arrays: after tab i is clicked, the text served[i] must
        // appear. The home tab is not in the list because it is shown from the start.
        int[] tabs = {R.id.rb_anliId, R.id.rb_fmId, R.id.rb_yigouId, R.id.rb_mineId};
        String[] served = {"中华人民共和国民法典", "如何读懂一份判决书", "快去挑选你喜欢的图书吧", "示例读者"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick(); // a radio button: the group hears it
            assertNotNull(served[i], waitFor(main, served[i]));
        }
    }

    @Test
    public void decliningFinishesTheSplash() throws Exception {
        ActLdSplash splash = Robolectric.buildActivity(ActLdSplash.class).setup().get();
        tap(splash.protocolDialog.findViewById(R.id.privacy_disagree));
        settle();
        assertTrue(splash.isFinishing());
        assertFalse(UserInfoPrefs.getBoolean(splash, "HAS_AGREE_PROTOCOL", false));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aSecondStartSkipsTheDialogAndTheSeenAd() throws Exception {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // Consent and the id of an ad already seen are stored before the splash is built, so it
        // finds them on start.
        UserInfoPrefs.putBoolean(any, "HAS_AGREE_PROTOCOL", true);
        UserInfoPrefs.putString(any, "SPLASH_ID", "ad-1");
        ActLdSplash splash = Robolectric.buildActivity(ActLdSplash.class).setup().get();
        // With consent stored, the dialog is never created and the field stays null.
        assertNull("consent is asked once", splash.protocolDialog);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // A second splash started by a link with no query takes the same path straight to
        // MainActivity.
        splash = Robolectric.buildActivity(ActLdSplash.class, linkTo("phonelawyer://open")).setup().get();
        Intent next = nextStarted(splash);
        assertEquals("a link without an id starts as a plain start", MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        // Started from that link, MainActivity must start nothing further.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The link as a phone routes it: the VIEW intent resolves to the launcher through the manifest. */
    private static Intent linkTo(String uri) {
        // BROWSABLE is added, so only activities whose intent filter accepts browsable links can
        // resolve it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull(uri + " reaches the app", to);
        assertEquals(ActLdSplash.class.getName(), to.activityInfo.name);
        // setClassName makes the intent explicit for the resolved activity, so buildActivity gets
        // the same component that resolveActivity picked.
        return link.setClassName(to.activityInfo.packageName, to.activityInfo.name);
    }

    @Test
    public void aDeepLinksIdAndTypeReachTheMainScreenThroughTheAd() throws Exception {
        UserInfoPrefs.putBoolean(Robolectric.buildActivity(Activity.class).get(), "HAS_AGREE_PROTOCOL", true);
        // Only consent is stored, with no SPLASH_ID, so the ad screen comes first even for a link.
        ActLdSplash splash = Robolectric.buildActivity(ActLdSplash.class, linkTo("phonelawyer://open?id=b2&type=/book")).setup().get();
        ActAdvertisement ad = Robolectric.buildActivity(ActAdvertisement.class, nextStarted(splash)).setup().get();
        // Tapping the timer area leaves the ad early. The intent it starts must still carry the
        // link's id and type.
        tap(ad.findViewById(R.id.timer_lay));
        Intent next = nextStarted(ad);
        assertEquals("b2", next.getStringExtra("id"));
        assertEquals("/book", next.getStringExtra("type"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With type /book, the main screen starts ActBookDetail and passes the id on as bookId.
        Intent detail = nextStarted(main);
        assertEquals(ActBookDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("b2", detail.getStringExtra("bookId"));
    }
}
