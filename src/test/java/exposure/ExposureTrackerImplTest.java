/*
 * Builds a measured and laid-out view tree, registers its views with the shared tracker, and
 * checks what each dispatch reports. The tree holds one visible tagged view, one gone view, and a
 * container of three rows whose middle row is gone. Two dispatches in a row must report each shown
 * item only once. After reset, one more dispatch must report the same items again.
 */
package exposure;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Exposure tracking: a shown view is reported once until reset; a container reports each shown child's index once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureTrackerImplTest {

    @Test
    public void reportsShownViewsOnceUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView single = new TextView(activity), hidden = new TextView(activity);
        single.setText("ad");
        // The assertions expect this view's callback to receive 7, its tag.
        single.setTag(7);
        hidden.setVisibility(View.GONE);
        LinearLayout container = new LinearLayout(activity);
        for (int i = 0; i < 3; i++) {
            TextView child = new TextView(activity);
            child.setText("row " + i);
            // Row 1 is gone, so the rows list expects only indexes 0 and 2.
            child.setVisibility(i == 1 ? View.GONE : View.VISIBLE);
            container.addView(child);
        }
        root.addView(single);
        root.addView(hidden);
        root.addView(container);
        activity.setContentView(root);
        // An exact measure and layout give every view real bounds inside a 480 by 800 root; a view
        // that was never laid out has zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        List<Integer> seen = new ArrayList<>(), rows = new ArrayList<>();
        ExposureTrackerImpl tracker = ViewVisibilityTracker.getInstance();
        tracker.track(single, seen::add);
        tracker.track(hidden, seen::add);
        tracker.trackContainer(container, rows::add);
        tracker.dispatch();
        // The second dispatch checks that nothing already reported is reported again.
        tracker.dispatch();
        assertEquals(Arrays.asList(7), seen);
        assertEquals(Arrays.asList(0, 2), rows);
        // After reset, the next dispatch reports everything again, so each list holds its first
        // reports twice: 7, 7 and 0, 2, 0, 2.
        tracker.reset();
        tracker.dispatch();
        assertEquals(Arrays.asList(7, 7), seen);
        assertEquals(Arrays.asList(0, 2, 0, 2), rows);
    }
}
