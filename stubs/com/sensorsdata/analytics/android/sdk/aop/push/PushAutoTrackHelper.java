// Stand-in for the SensorsData SDK push hook (PushAutoTrackHelper): records nothing.
package com.sensorsdata.analytics.android.sdk.aop.push;

public class PushAutoTrackHelper {
    public static void trackJPushAppOpenNotification(String extras, String title, String content, String appPushChannel) {
    }
}
