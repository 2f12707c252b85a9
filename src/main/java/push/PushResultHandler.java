/*
 * Lazily creates one shared handler that writes an info log line under a single tag for each
 * push-service result: tags, tag checks, aliases and mobile numbers. None of the four methods does
 * anything with the result beyond logging it.
 */
package push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/** Receives the results of the push service's tag, alias and mobile-number operations and logs them. */
public class PushResultHandler {
    private static final String TAG = "PushResultHandler";
    /**
     * volatile, together with the double check in getInstance, makes sure another thread sees a
     * fully built instance; the lock is taken only while instance is still null.
     */
    private static volatile PushResultHandler instance;

    public static PushResultHandler getInstance() {
        if (instance == null) {
            synchronized (PushResultHandler.class) {
                if (instance == null) {
                    instance = new PushResultHandler();
                }
            }
        }
        return instance;
    }

    public void handleTagResult(Context context, JPushMessage message) {
        // The message is logged through its toString, and a null message logs as "null".
        Log.i(TAG, "tag result: " + message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        Log.i(TAG, "check tag result: " + message);
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        Log.i(TAG, "alias result: " + message);
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        Log.i(TAG, "mobile number result: " + message);
    }
}
