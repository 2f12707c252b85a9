// Stand-in for the Youku player SDK (Logger): writes to android.util.Log.

package com.youku.common.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printException(String tag, Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
