/*
 * Reflects over every field of R.layout and inflates each layout found under the app's own
 * res/layout folder into a FrameLayout of an AppCompatActivity. Each failure's deepest cause is
 * collected, so one assertion lists every broken layout at once.
 */
package zenmemex.phonelawyer;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app (src/main/res) inflates in the app's theme.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // The path is relative to the working directory; layouts whose XML is not there come
            // from libraries and are skipped.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue; // a library's
            FrameLayout parent = new FrameLayout(activity);
            try {
                // Inflating into a parent with attach set to true lets the root's layout
                // parameters resolve as they would on a screen.
                inflater.inflate(f.getInt(null), parent, true);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(f.getName() + ": " + cause);
            }
        }
        assertTrue(failed.size() + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
