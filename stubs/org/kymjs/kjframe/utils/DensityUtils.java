// Replacement for the KJFrame library's DensityUtils (not served by any registry): dp/px conversion and screen size.
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {
    private DensityUtils() {
    }

    /** dp to px. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen height in px. */
    public static int getScreenH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Screen width in px. */
    public static int getScreenW(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** px to dp. */
    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
