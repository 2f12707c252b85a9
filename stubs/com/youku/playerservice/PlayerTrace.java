// Stand-in for the Youku player SDK (PlayerTrace): trace marks are written to android.util.Log.

package com.youku.playerservice;

import android.util.Log;

public class PlayerTrace {
    public static void mark(String point) {
        Log.v("PlayerTrace", point);
    }
}
