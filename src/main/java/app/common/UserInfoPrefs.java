/*
 * Thin wrappers that read and write the "UserInfo" preference file through PreferenceHelper, using
 * keys from UserPrefKeys. Every method first checks the context: on null, getters return a fixed
 * fallback and setters return without writing.
 */
package app.common;

import android.content.Context;

import org.kymjs.kjframe.utils.PreferenceHelper;

public class UserInfoPrefs {


    public static int getTimerState(final Context context) {
        // These three named getters read their keys with a default of 0.
        if (context == null) return 0;
        return PreferenceHelper.readInt(context, UserPrefKeys.PREFS_NAME, UserPrefKeys.KEY_TIMER_STATE, 0);
    }

    public static int getVipState(final Context context) {
        if (context == null) return 0;
        return PreferenceHelper.readInt(context, UserPrefKeys.PREFS_NAME, UserPrefKeys.KEY_VIP_STATE, 0);
    }

    public static int getVipType(final Context context) {
        if (context == null) return 0;
        return PreferenceHelper.readInt(context, UserPrefKeys.PREFS_NAME, UserPrefKeys.KEY_VIP_TYPE, 0);
    }

    public static int getInt(Context context, final String key, final int defValue) {
        // Returns 0 on a null context, not defValue, so getInt(null, key, 5) gives 0.
        if (context == null) return 0;
        return PreferenceHelper.readInt(context, UserPrefKeys.PREFS_NAME, key, defValue);
    }

    public static String getString(Context context, String key) {
        // Returns an empty string on a null context; for a missing key, the result is whatever
        // PreferenceHelper.readString returns.
        if (context == null) return "";
        return PreferenceHelper.readString(context, UserPrefKeys.PREFS_NAME, key);
    }

    public static boolean getBoolean(Context context, final String key, final boolean defValue) {
        // Likewise returns false rather than defValue: getBoolean(null, key, true) yields false.
        if (context == null) return false;
        return PreferenceHelper.readBoolean(context, UserPrefKeys.PREFS_NAME, key, defValue);
    }

    public static void putInt(Context context, final  String key, final int value) {
        if (context == null) return;
        PreferenceHelper.write(context, UserPrefKeys.PREFS_NAME, key, value);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return ;
        PreferenceHelper.write(context, UserPrefKeys.PREFS_NAME, key, value);
    }

    public static void putBoolean(Context context, final String key, final boolean value) {
        if (context == null) return ;
        PreferenceHelper.write(context, UserPrefKeys.PREFS_NAME, key, value);
    }
}
