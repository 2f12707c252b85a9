// Stand-in for the FBReader e-book engine (ZLAndroidApplication): the application base of the reader: gives the application and its resumed activity.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

public class ZLAndroidApplication extends MultiDexApplication {
    private static ZLAndroidApplication instance;
    private Activity resumed;

    public ZLAndroidApplication() {
        instance = this;
    }

    public static ZLAndroidApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Here onCreate only tracks which activity is resumed; FBReader's own application also
        // sets up its configuration, image manager and library at this point.
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumed == activity) {
                    resumed = null;
                }
            }
        });
    }

    public Activity currentActivity() {
        return resumed;
    }
}
