// Stand-in for the Youku player SDK (ExceptionUtil): the stack trace of an exception as text.

package com.youku.playerservice.util;

import android.util.Log;

public class ExceptionUtil {
    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
