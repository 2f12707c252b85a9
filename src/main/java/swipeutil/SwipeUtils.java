package swipeutil;

import android.app.Activity;
import android.os.Build;

/** Makes an activity's window translucent, so the screen below shows while it slides away. */
public class SwipeUtils {
    public static void convertActivityToTranslucent(Activity activity) {
        // Activity.setTranslucent is called only from API 30; below that the window stays as it
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
