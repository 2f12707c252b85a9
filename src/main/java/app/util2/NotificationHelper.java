/*
 * Asks NotificationManagerCompat whether the app may post notifications. When it may not, sends
 * the user to the system settings page that turns them on. The methods under the other names only
 * forward.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/** Whether the app may show notifications, and the way to the screen that turns them on. */
public class NotificationHelper {

    public static boolean isNotificationEnabled(Context context) {
        // A null context reads as not enabled and does not throw.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean areNotificationsEnabled(Context context) {
        return isNotificationEnabled(context);
    }

    /** Opens the app's notification settings, or its details page where there is none. */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // From API 26 a per-app notification settings screen exists, addressed by a package extra.
        // Before that, only the app details page exists, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(details);
        }
    }

    public static void openSettings(Activity activity) {
        openNotificationSettings(activity);
    }
}
