// Stand-in for the FBReader e-book engine (AndroidFontUtil): the pages are shown with the system font, so there is no font cache to clear.
package org.geometerplus.zlibrary.ui.android.view;

public class AndroidFontUtil {
    public static void clearFontCache() {
    }
}
