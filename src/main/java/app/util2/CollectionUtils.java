/*
 * Every public method forwards to the one private test, empty, or to its negation, so all the
 * names answer the same question. isEmpty, isNull, isNullOrEmpty, isEmptyList and isEmptyDrawable
 * are true for an empty value, and every other method is their opposite. A change to empty
 * therefore changes all fourteen methods at once.
 */
package app.util2;

import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.google.gson.JsonArray;

import java.util.Collection;
import java.util.Map;

/**
 * Null and empty checks under the names the callers use. Empty is what MyUtil.isEmptyValue says:
 * null, an empty text or the texts "null" and "undefined", an empty collection, map or JSON array.
 */
public class CollectionUtils {

    /**
     * The checks run in order and the first matching type decides. Any other type, such as a
     * number or a drawable, counts as present, so isEmptyDrawable is true only for null.
     */
    private static boolean empty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            String s = value.toString();
            // Text is compared through toString, so a StringBuilder holding "null" is empty too. A
            // text of only spaces is not empty, because nothing trims it.
            return TextUtils.isEmpty(s) || s.equals("null") || s.equals("undefined");
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // SimpleArrayMap needs its own branch because it does not implement Map.
        if (value instanceof SimpleArrayMap) {
            return ((SimpleArrayMap<?, ?>) value).isEmpty();
        }
        // A Gson array that holds only JSON nulls still has a size above zero, so it is not empty.
        if (value instanceof JsonArray) {
            return ((JsonArray) value).size() == 0;
        }
        return false;
    }

    public static boolean isEmpty(Object value) {
        return empty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !empty(value);
    }

    public static boolean isNull(Object value) {
        return empty(value);
    }

    public static boolean isNotNull(Object value) {
        return !empty(value);
    }

    public static boolean isNullOrEmpty(Object value) {
        return empty(value);
    }

    public static boolean isEmptyList(Object value) {
        return empty(value);
    }

    public static boolean isNotEmptyList(Object value) {
        return !empty(value);
    }

    public static boolean isEmptyDrawable(Object value) {
        return empty(value);
    }

    public static boolean hasText(Object value) {
        return !empty(value);
    }

    public static boolean hasItems(Object value) {
        return !empty(value);
    }

    public static boolean isValid(Object value) {
        return !empty(value);
    }

    public static boolean notEmpty(Object value) {
        return !empty(value);
    }

    public static boolean isNotEmptyText(Object value) {
        return !empty(value);
    }
}
