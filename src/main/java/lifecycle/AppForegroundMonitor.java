/*
 * start stores the listener and registers this object with the Application. From then on, each
 * activity start and stop moves a counter, and only the changes from 0 to 1 and from 1 to 0 are
 * reported. Of the lifecycle callbacks, only started and stopped do any work.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (its first activity starts) and goes to the
 * background (its last started activity stops), by counting started activities.
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities that have started and not yet stopped. start has to be called before any
     * activity starts, for example in Application.onCreate, or the count will not match the
     * visible activities.
     */
    private int startedCount;
    private Listener listener;

    public void start(Application application, Listener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value, so only the start that lifts the count from zero
        // reports foreground. When one activity opens another, the new one starts before the old
        // one stops, so the count goes 1, 2, 1 and nothing is reported.
        if (startedCount++ == 0 && listener != null) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement tests the new value, so the stop that brings the count to zero reports
        // background.
        if (--startedCount == 0 && listener != null) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onForeground();

        void onBackground();
    }
}
