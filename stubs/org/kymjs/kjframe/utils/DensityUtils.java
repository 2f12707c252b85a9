// Replacement for the KJFrame library's DensityUtils (not served by any registry): dp/px conversion and screen size.
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {
    private DensityUtils() {
    }

    /** dp to px. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen height in px. */
    public static int c(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Screen width in px. */
    public static int d(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** px to dp. */
    public static int e(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
