/*
 * Wraps Arrays.asList, which returns a fixed-size list that writes through to the array.
 */
package app.util3;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    public static <T> List<T> toList(T[] items) {
        return Arrays.asList(items);
    }

}
