// Stand-in for the iFlytek MSC setup (SpeechUtility): there is no speech cloud to sign in to.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    /**
     * The params string, which the SDK reads for the app id, is ignored.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
