package app.util2;

import android.app.Activity;
import android.widget.Toast;

import org.kymjs.kjframe.http.HttpCallBack;

import java.lang.ref.WeakReference;

/**
 * A request callback that belongs to a screen: it keeps the activity weakly, and a failure that
 * the caller does not handle itself is told to the user while the screen is still open.
 */
public class ActivityHttpCallBack extends HttpCallBack {
    /**
     * Weak, so a request still running does not keep a closed screen in memory.
     */
    private final WeakReference<Activity> activityRef;

    public ActivityHttpCallBack(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // Null once the activity has been collected.
        return activityRef.get();
    }

    /** Whether the screen is still there to show a result. */
    public boolean isActive() {
        Activity activity = activityRef.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        super.onFailure(errorNo, strMsg);
        // The base handler runs first. No toast appears once the screen is finishing or destroyed.
        if (isActive()) {
            Toast.makeText(activityRef.get(), "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
