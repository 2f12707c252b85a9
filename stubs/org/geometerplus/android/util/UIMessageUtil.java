// Stand-in for the FBReader e-book engine (UIMessageUtil): shows an error text, looked up by key, as a toast.
package org.geometerplus.android.util;

import android.app.Activity;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public class UIMessageUtil {
    public static void showErrorMessage(Activity activity, String key) {
        if (activity != null) {
            Toast.makeText(activity, ZLResource.resource("errorMessage").getResource(key).getValue(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
