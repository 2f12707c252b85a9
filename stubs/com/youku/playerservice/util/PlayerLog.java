// Stand-in for the Youku player SDK (PlayerLog): player records are written to android.util.Log.

package com.youku.playerservice.util;

import android.util.Log;

public class PlayerLog {
    public static void record(String msg) {
        Log.d("PlayerLog", msg);
    }
}
