package zenmemex.phonelawyer.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: it shows the books the server serves; tapping one opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class FgtHomePagerTest {

    @Before
    public void startServer() throws Exception {
        // the app read the server's address once: each test's server takes the same port
        String base = System.getProperty("phonelawyer.server");
        StandInServer.start(base == null ? 0 : java.net.URI.create(base).getPort());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aBookOnTheHomeTabOpensItsDetailPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View book = null;
        for (int i = 0; i < 20 && book == null; i++) {
            settle();
            book = find(main.getWindow().getDecorView(), "民法典合同编解读");
        }
        assertNotNull("the home tab shows the server's book", book);
        tap(book);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("tapping the book opens a page", next);
        assertEquals(ActBookDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("b1", next.getStringExtra("bookId"));
    }

    /** Lets the server's answers, which come on other threads, reach the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The shown text view whose text, trimmed, is the given one. */
    public static View find(View v, String text) {
        return find(v, text, false);
    }

    /** The shown text view whose text holds the given one. */
    public static View findPart(View v, String text) {
        return find(v, text, true);
    }

    private static View find(View v, String text, boolean part) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString().trim();
            if (part ? s.contains(text) : s.equals(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view as a finger would: its nearest parent with a click listener, or its row in a list or grid. */
    public static void tap(View v) {
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing reacts to the tap");
    }
}
