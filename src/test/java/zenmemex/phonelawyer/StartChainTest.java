package zenmemex.phonelawyer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a fresh install opens the launcher, which asks for privacy consent; agreeing leads to the main screen,
 * whose five tabs show their pages, the home page with what the server stand-in serves. The app's classes are named,
 * not imported, so that this test compiles while the start chain is still out of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Before
    public void startServer() throws Exception {
        String base = System.getProperty("phonelawyer.server");
        StandInServer.start(base == null ? 0 : java.net.URI.create(base).getPort());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void consentLeadsToTheMainScreenAndItsFiveTabs() throws Exception {
        Activity splash = Robolectric.buildActivity(app("zenmemex.phonelawyer.activitys.ActLdSplash")).setup().get();
        settle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("a fresh install asks for consent", consent);
        assertTrue(consent.isShowing());
        assertNull("nothing goes on before consent", shadowOf(splash).peekNextStartedActivity());

        consent.findViewById(R.id.privacy_agree).performClick();
        assertFalse(consent.isShowing());
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {
            settle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash goes on after consent", next);
        if (next.getComponent().getClassName().endsWith(".ActAdvertisement")) {
            // a splash ad the user has not seen yet shows first, then leads on to the main screen
            Activity ad = Robolectric.buildActivity(app(next.getComponent().getClassName()), next).setup().get();
            next = null;
            for (int i = 0; i < 10 && next == null; i++) {
                settle();
                next = shadowOf(ad).getNextStartedActivity();
            }
            assertNotNull("the ad leads on", next);
        }
        assertEquals("zenmemex.phonelawyer.activitys.MainActivity", next.getComponent().getClassName());

        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(app(next.getComponent().getClassName()), next).setup().get();
        int[] tabs = {R.id.rb_shouyeId, R.id.rb_anliId, R.id.rb_fmId, R.id.rb_yigouId, R.id.rb_mineId};
        String[] pages = {"FgtHomePager", "CaseSearchFragment", "FgtFind", "HasBuyHomeFgt", "MineFragment2"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            Fragment shown = shownPage(main);
            assertNotNull("tab " + i + " shows a page", shown);
            assertEquals(pages[i], shown.getClass().getSimpleName());
            if (i == 0) {
                Set<String> texts = new HashSet<>();
                collectTexts(shown.getView(), texts);
                texts.retainAll(catalogueNames());
                assertFalse("the home page shows the catalogue the server serves", texts.isEmpty());
            }
        }
    }

    private static Class<? extends Activity> app(String name) throws ClassNotFoundException {
        return Class.forName(name).asSubclass(Activity.class);
    }

    /** Lets the server's answers, which come on other threads, reach the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static Fragment shownPage(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.main_framlayoutId) return f;
        }
        return null;
    }

    private static void collectTexts(View v, Set<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static Set<String> catalogueNames() throws Exception {
        Set<String> names = new HashSet<>();
        try (FileReader r = new FileReader("stubs/server/data/catalogue.json")) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                if (e.getAsJsonObject().has("name")) names.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }
}
