// Stand-in for the FBReader e-book engine (ZLibrary): the size of the screen.
package org.geometerplus.zlibrary.core.library;

import android.content.res.Resources;

public class ZLibrary {
    private static final ZLibrary instance = new ZLibrary();

    public static ZLibrary Instance() {
        return instance;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
