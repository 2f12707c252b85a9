package zenmemex.phonelawyer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.config.AppConstants;
import app.ui.dialog.FloatWindowManager;
import app.data.DbManager;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.customviews.MusicNotification;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.sa.LoginType;
import server.StandInServer;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: each test runs against its own server stand-in (stubs/server), fresh from its data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /** The seed account of stubs/server/data. */
    public static final String PHONE = "13800000000", PASSWORD = "123456";

    /** The first value of each static field of the app's global state, as the first test found it. */
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

    /**
     * Each test is a fresh start of the app on a phone that is online: the screens an earlier test left open are
     * closed and the app's static state has its first values again (Robolectric keeps classes between tests).
     */
    @Before
    public void freshStart() throws Exception {
        // A NullPointerException here is taken to mean there is nothing to close yet, and is
        // ignored.
        try {
            AiFaApplication.getInstance().finishAllActivity();
        } catch (NullPointerException noScreenYet) {
        }
        // Only static, non-final fields are reset, because final ones cannot be set again. The
        // first test to run records the values and every later test writes them back. This
        // restores the same object references, so changes made inside a shared object are not
        // undone.
        for (Class<?> c : new Class<?>[]{AppConstants.class, MyUtil.class, MusicPlayer.class, MusicNotification.class, FloatWindowManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                // Needed because most of these fields are private.
                f.setAccessible(true);
                if (FIRST_VALUES.containsKey(f)) f.set(null, FIRST_VALUES.get(f));
                else FIRST_VALUES.put(f, f.get(null));
            }
        }
        // Every test starts online. A test can still take the network down after this.
        online();
        SQLiteDatabase db = DbManager.getInstance().getWritableDatabase(); // the app's database outlives a test
        // Rows are deleted but the tables are kept, so the schema stays in place. SQLite's own
        // tables and android_metadata are left alone.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
        }
    }

    /** The phone's network is up and validated, as MyUtil.isNetworkAvailable asks. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Sets the capabilities on whichever network is active at the time of the call.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Before
    public void startServer() throws Exception {
        // the app read the server's address once: each test's server takes the same port
        String base = System.getProperty("phonelawyer.server");
        // With no property set, port 0 lets the server pick any free port.
        StandInServer.start(base == null ? 0 : java.net.URI.create(base).getPort());
    }

    @After
    public void stopServer() {
        // Runs after every test, including tests that fail.
        StandInServer.stop();
    }

    /** Logs the seed account in with its password, as the log-in page does, and waits for the app to keep it. */
    public static void logIn(Context context) throws InterruptedException {
        HttpUtil.requestLogin(context, LoginType.PSD_LOGIN,
                new LoginParams.Builder().setAccount(PHONE).setPasswd(PASSWORD).build(), null);
        // Polls for at most 10 settles of about 1.2 s each, so roughly 12 s, before failing with a
        // clear message.
        for (int i = 0; i < 10 && !PreferenceHelper.readBoolean(context, "UserInfo", "isLogin"); i++) settle();
        if (!PreferenceHelper.readBoolean(context, "UserInfo", "isLogin")) throw new AssertionError("the seed account did not log in");
    }

    /** Lets the server's answers, which come on other threads, reach the main looper. */
    public static void settle() throws InterruptedException {
        // Six rounds of 200 ms give 1.2 s of real time for other threads to post. Each round then
        // runs the main-looper tasks that fall due within 1 s of looper time.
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
        // A view that is not visible hides its whole subtree, so a visible child under a hidden
        // parent is never found. The search is depth-first and the first match in child order
        // wins.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString().trim();
            // A partial match on an empty text is true for every text view.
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
        // At each level a click listener wins over a list row. So a row child that has its own
        // listener gets performClick and not the item click.
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // A row is recognised only at the point where the view's direct parent is the
            // AdapterView.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // Reaching the top of the window with no handler fails the test.
        throw new AssertionError("nothing reacts to the tap");
    }

    /** Taps as a user after a pause: MyUtil.isFastClick drops a page opened within 0.8 s of the last one. */
    public static void tapLater(View v) throws InterruptedException {
        Thread.sleep(800);
        tap(v);
    }

    /** Touches the middle of the view as a finger would: the screen hands the touch to what lies there. */
    public static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Worked example: a view at (100, 40) that is 200×60 is touched at (200, 70). The events
        // go to the root view, so whatever lies on top at that point receives them, not
        // necessarily v.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN and shares its down time, which makes it one gesture.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view of the given id on a screen, and sets up the screen that the tap opened. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
        return open(from, from.findViewById(id), screen);
    }

    /** Taps the view and sets up the screen that the tap opened. */
    public static <T extends Activity> T open(Activity from, View view, Class<T> screen) throws Exception {
        settle(); // the app drops a screen started within 800 ms of the last one
        tap(view);
        // The tap's handler may post the start or wait for a server answer before it starts a
        // screen.
        settle();
        return next(from, screen);
    }

    /** Sets up the screen that the given one started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // This takes the intent off Robolectric's queue, so a second call returns the following
        // start or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        // A null component means an implicit intent, one that no screen of the app handles by
        // name.
        assertNotNull("a screen of the app opens: " + next, next.getComponent());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built with the started intent so that its extras reach it. setup() takes
        // it through create, start and resume.
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        settle();
        return opened;
    }

    /** The screen that the given one starts next, waiting for the server's answers. */
    public static Intent nextStarted(Activity a) throws InterruptedException {
        Intent next = null;
        // Waits at most 10 settles, about 12 s.
        for (int i = 0; i < 10 && next == null; i++) {
            settle();
            next = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(a.getClass().getSimpleName() + " goes on", next);
        return next;
    }

    /** The shown text view of the screen whose whole text is the given one, waiting for the server's answers. */
    public static View waitForWhole(Activity a, String text) throws Exception {
        View v = null;
        // Settles before the first search and tries up to 20 times, about 24 s. On timeout it
        // returns null instead of failing, so callers must check the result.
        for (int i = 0; i < 20 && v == null; i++) {
            settle();
            v = find(a.getWindow().getDecorView(), text);
        }
        return v;
    }

    /** The shown text view of the screen that holds the text, waiting for the server's answers. */
    public static View waitFor(Activity a, String text) throws Exception {
        return waitFor(a.getWindow().getDecorView(), text);
    }

    /** The shown text view under the root that holds the text, waiting for the server's answers. */
    public static View waitFor(View root, String text) throws Exception {
        View v = null;
        // Searches before settling, so text that is already shown returns at once. It tries up to
        // 15 times, about 18 s, and returns null on timeout.
        for (int i = 0; i < 15 && v == null; i++) {
            v = findPart(root, text);
            if (v == null) settle();
        }
        return v;
    }

    /** Taps a button of the dialog shown last. */
    public static void confirm(int button) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", d);
        // A button id that is not in this dialog's layout fails with a NullPointerException.
        d.findViewById(button).performClick();
        settle();
    }
}
