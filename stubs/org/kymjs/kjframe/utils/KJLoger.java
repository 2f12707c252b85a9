// Replacement for the KJFrame library's KJLoger (not served by any registry): debug logging through android.util.Log.
package org.kymjs.kjframe.utils;

import android.util.Log;

public final class KJLoger {
    private static boolean debug = true;

    private KJLoger() {
    }

    /** Turns the debug log on or off. */
    public static void openDebutLog(boolean open) {
        debug = open;
    }

    /** Debug log of one message under a tag. */
    public static void log(String tag, String msg) {
        if (debug) Log.d(tag == null ? "KJLoger" : tag, String.valueOf(msg));
    }

    /** Logs a message with its throwable; always written, as it reports faults. */
    public static void debug(String msg, Throwable t) {
        Log.e("KJLoger", String.valueOf(msg), t);
    }
}
