/*
 * Assigns a Bundle as a Notification's extras, replacing the reference the notification held
 * before.
 */
package app.notify;

import android.app.Notification;
import android.os.Bundle;

/**
 * 通知工具类。
 */
public final class NotificationUtil {

    /**
     * 设置 Notification 的 extras
     */
    public static void setExtras(Notification notification, Bundle extras) {
        notification.extras = extras;
    }
}
