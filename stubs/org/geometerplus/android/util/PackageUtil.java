// Stand-in for the FBReader e-book engine (PackageUtil): whether some installed activity answers an intent.
package org.geometerplus.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static boolean canBeStarted(Context context, Intent intent, boolean checkSignature) {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        // checkSignature is ignored, unlike FBReader, which also compares package signatures.
        return !manager.queryIntentActivities(intent, 0).isEmpty();
    }
}
