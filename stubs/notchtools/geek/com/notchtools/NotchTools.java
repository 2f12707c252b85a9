// Replacement for the NotchTools library (not served by any registry): full-screen windows that reach into a display cutout, and the cutout's height.
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class NotchTools {
    private static final NotchTools FULL_SCREEN = new NotchTools();
    private boolean showNavigation = true;

    /** The tools for full-screen windows. */
    public static NotchTools o() {
        return FULL_SCREEN;
    }

    /** Whether the navigation bar stays shown in full screen. */
    public NotchTools p(boolean showNavigation) {
        this.showNavigation = showNavigation;
        return this;
    }

    /** Makes the activity full screen, into the cutout, then reports the cutout (callback may be null). */
    public void e(Activity activity, final OnNotchCallBack callback) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        final View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (!showNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
        if (callback == null) return;
        decor.post(new Runnable() {
            @Override
            public void run() {
                int top = 0;
                WindowInsets insets = decor.getRootWindowInsets();
                // Before Android P this reports 0, unlike the library, which also asks vendors'
                // own notch APIs.
                if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) top = cutout.getSafeInsetTop();
                }
                callback.onNotchPropertyCallback(new NotchProperty(top));
            }
        });
    }
}
