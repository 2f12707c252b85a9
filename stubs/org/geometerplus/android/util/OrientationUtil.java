// Stand-in for the FBReader e-book engine (OrientationUtil): starts the reader's screens; the orientation is left to the system.
package org.geometerplus.android.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class OrientationUtil {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
