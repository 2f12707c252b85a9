/*
 * Adds swipe-back to a PreferenceActivity. onCreate creates and attaches a new SwipeBackHelper on
 * every call, onPostCreate forwards to it, and the interface methods act on its SwipeBackLayout.
 */
package zenmemex.phonelawyer.swipbacklay.widget;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import swipeback.SwipeBackHelper;
import swipeback.SwipeBackInterface;

import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements
        SwipeBackInterface {

    /**
     * Assigned only in onCreate, so getSwipeLayout, scrollToFinish and setGestureEnabled need
     * onCreate to have run first.
     */
    public SwipeBackHelper swipeHelper;

    @Override
    public void scrollToFinish() {
        getSwipeLayout().scrollToFinishActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        T v = super.findViewById(viewId);
        // Ids not found in the activity's own views are looked up through the helper once it
        // exists.
        if (v == null && swipeHelper != null) {
            return (T) swipeHelper.findViewById(viewId);
        }
        return v;
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        getSwipeLayout().setEnableGesture(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.attach();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

    @Override
    public SwipeBackLayout getSwipeLayout() {
        return swipeHelper.getSwipeLayout();
    }
}
