/*
 * Stores and reads values in the private "UserInfo" shared preferences file, routing by the
 * runtime type of the value. get and put go through the same getPrefs file, and getEditor wraps
 * its editor. Doubles are narrowed to floats on write and read back as Float.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import org.kymjs.kjframe.utils.PreferenceHelper;

public class PrefsUtil extends PreferenceHelper {

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * The type of defaultObject only picks the getter. The fallback used is always zero, false or
     * an empty string, never defaultObject itself. A default of any other type is returned without
     * reading. A stored value of a different type makes the getter throw ClassCastException.
     */
    public static Object get(Context cxt, String key, Object defaultObject) {
        SharedPreferences sp = getPrefs(cxt);

        if (defaultObject instanceof Integer)
            return sp.getInt(key, 0);
        else if (defaultObject instanceof String)
            return sp.getString(key, "");
        else if (defaultObject instanceof Float)
            return sp.getFloat(key, 0);
        else if (defaultObject instanceof Boolean)
            return sp.getBoolean(key, false);
        else if (defaultObject instanceof Double)
            return sp.getFloat(key, 0);
        else if (defaultObject instanceof Long)
            return sp.getLong(key, 0L);
        return defaultObject;
    }

    /**
     * Unlike get, this uses the caller's default when the key is absent.
     */
    public static float getFloat2(Context cxt, String key, float defValue) {
        SharedPreferences sp = getPrefs(cxt);
        return sp.getFloat(key, defValue);
    }

    public static long getLong2(Context cxt, String key, long defValue) {
        SharedPreferences sp = getPrefs(cxt);
        return sp.getLong(key, defValue);
    }

    public static void put(Context cxt, String key, Object value) {
        SharedPreferences.Editor editor = getEditor(cxt);
        if (value instanceof Integer) {
            Integer v = (Integer) value;
            editor.putInt(key, v);
        } else if (value instanceof String) {
            String v = (String) value;
            editor.putString(key, v);
        } else if (value instanceof Float) {
            Float v = (Float) value;
            editor.putFloat(key, v);
        } else if (value instanceof Boolean) {
            Boolean v = (Boolean) value;
            editor.putBoolean(key, v);
        } else if (value instanceof Double) {
            float v = ((Double) value).floatValue();
            editor.putFloat(key, v);
        } else if (value instanceof Long) {
            Long v = (Long) value;
            editor.putLong(key, v);
        }
        // commit writes synchronously even when value matched no branch and nothing was put.
        editor.commit();
    }
}
