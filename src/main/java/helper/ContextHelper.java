package helper;

import android.content.Context;

import androidx.multidex.MultiDex;

/** Installs the secondary dex files, from the application's attachBaseContext. */
public class ContextHelper {
    public static void attach(Context context) {
        MultiDex.install(context);
    }
}
