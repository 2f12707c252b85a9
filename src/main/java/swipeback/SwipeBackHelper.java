package swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;

/**
 * Gives an activity a SwipeBackLayout: attach() from onCreate makes the window see-through and
 * creates the layout, onPostCreate() puts the activity's content inside it.
 */
public class SwipeBackHelper {
    private final Activity activity;
    private SwipeBackLayout swipeLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach() {
        // The window and decor are see-through so the activity below shows while this one is
        // dragged.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        swipeLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        // attach() must run first, or swipeLayout is null here. The parent check keeps a second
        // call from attaching twice.
        if (swipeLayout.getParent() == null) {
            swipeLayout.attachToActivity(activity);
        }
    }

    public View findViewById(int id) {
        // Returns null before attach().
        return swipeLayout != null ? swipeLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }
}
