/*
 * Runs the whole app inside one Robolectric test method and reports what it ends up showing. It
 * first reads the launcher activity's class name straight out of the manifest text and starts
 * StandInServer. It then builds that activity and clicks the consent dialog's agree view if a
 * dialog is showing. Next it follows, for up to ten rounds, whatever activity the current one
 * asked to start. The last activity's visible texts go to standard output through the recursive
 * printTexts walk, and its decor view is drawn into a bitmap that is written out as a PNG.
 */
package zenmemex.phonelawyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): launches the manifest's launcher activity with the real application under
 * Robolectric, against the server stand-in started in-process (stubs/server), agrees to the first start's privacy
 * dialog, follows the activities it starts, prints the texts on the screen and writes it to target/screen.png.
 * Not a test of its own: surefire runs it only when named (-Dtest=StartProgram).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // The pattern matches only an activity whose android:name is its first attribute and whose
        // first child is an intent-filter opening with the MAIN action. Group 1 is the name
        // exactly as written, so a relative name such as ".Main" fails in Class.forName below.
        Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
        if (!m.find()) throw new AssertionError("the manifest names no launcher activity");
        StandInServer.start(0);
        Class<? extends Activity> launcher;
        try {
            // Only a missing class becomes the AssertionError; a named class that is not an
            // Activity makes asSubclass throw a ClassCastException, which is not caught here.
            launcher = Class.forName(m.group(1)).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the launcher " + m.group(1) + " is still out of the build (build/excluded-sources.txt)");
        }
        // setup() runs create, start, postCreate, resume and visible, so the window and its decor
        // view exist before the dialog lookup and the text walk.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher).setup();
        Activity shown = controller.get();
        // Runs the main looper's tasks due within the next second, so a dialog posted during
        // creation or resume is showing before getLatestDialog is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Dialog consent = ShadowDialog.getLatestDialog();
        // A null latest dialog, or one already dismissed, means there is nothing to agree to, and
        // the run goes on without clicking.
        if (consent != null && consent.isShowing()) {
            System.out.println("dialog:");
            printTexts(consent.getWindow().getDecorView());
            // The agree view is looked up by id inside the dialog only; the cast below for
            // printing expects that id to name a TextView.
            View agree = consent.findViewById(R.id.privacy_agree);
            if (agree != null) {
                System.out.println("agree: " + ((TextView) agree).getText());
                agree.performClick();
            }
        }
        // Each round sleeps, drains the looper and takes at most one started intent from the
        // activity now shown, so a chain of up to ten starts is followed. A round with nothing
        // started, or with an implicit intent that has no component, changes nothing.
        for (int step = 0; step < 10; step++) {
            Thread.sleep(300); // the server's answers arrive on other threads
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null || next.getComponent() == null) continue;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + cls.getName());
            // The new activity replaces shown, so later rounds read the intents started by it and
            // not by the activity before it.
            shown = Robolectric.buildActivity(cls, next).setup().get();
        }
        // A final two seconds, passed as 2000 milliseconds, lets delayed posts run before the
        // screen is read.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // A decor view that was never laid out has width or height 0, and createBitmap rejects a
        // zero size, so each side is clamped to at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory, and FileOutputStream needs the target
        // directory to exist already.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("picture: target/screen.png");
        StandInServer.stop();
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE is skipped together with its whole
     * subtree, even if a child is visible itself. Every non-empty TextView text is printed with a
     * two-space indent, which includes buttons and edit texts because they extend TextView.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
