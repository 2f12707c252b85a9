// Stand-in for the JPush SDK (JPushInterface): registration never reaches a push server, so there is no registration id and nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
    }

    public static void setBadgeNumber(Context context, int num) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }
}
