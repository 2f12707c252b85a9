/*
 * Works out the name of the running app process and reads a few facts about the device.
 * resolveProcessName tries four sources in order: the static processName cache, the platform call
 * on API 28 and up, a reflective call into the hidden ActivityThread class, and finally the
 * package name. Each of the middle two lookups stores its result in the cache before it is
 * checked. The other helpers read the top task's activity and the secure Android id.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceIdentity {
    /**
     * Shared by all callers; once it holds a non-empty name, every later resolveProcessName call
     * returns it at once.
     */
    public static String processName;

    public static String resolveProcessName(Context context) {
        // A null context gets the fixed name right away and leaves the cache untouched.
        if (context == null) {
            return "example.mobileapp";
        }
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getApplicationProcessName();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getCurrentProcessName();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // The package name is returned but not cached, so the next call tries both lookups again.
        return context.getPackageName();
    }

    public static String getCurrentProcessName() {
        String currentProcessName = null;
        try {
            // The class is loaded without being initialised; any failure here, such as a missing
            // method, is caught below and the method returns null.
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                currentProcessName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    public static String getApplicationProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    /** The class name of the activity on top of this app's task, or null when none is known. */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, which is the current top one; a missing service gives null
        // just like an empty list.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /** The device's Android id, as the crash log files are named by it. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
