// Replacement for the KJFrame library's PreferenceHelper (not served by any registry): reads and writes SharedPreferences by file and key.
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    protected PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Reads a boolean, false when absent. */
    public static boolean readBoolean(Context context, String file, String key) {
        return readBoolean(context, file, key, false);
    }

    public static boolean readBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    /** Reads an int, 0 when absent. */
    public static int readInt(Context context, String file, String key) {
        return readInt(context, file, key, 0);
    }

    public static int readInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    /** Reads a string, "" when absent. */
    public static String readString(Context context, String file, String key) {
        return readString(context, file, key, "");
    }

    public static String readString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void write(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void write(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void write(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }
}
