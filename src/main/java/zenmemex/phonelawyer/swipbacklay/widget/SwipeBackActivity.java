/*
 * The same swipe-back base as the BaseSecondActivity variant, built on BaseActivity and with a
 * swipeDisabled switch. While the switch is off, one SwipeBackHelper is created and attached by
 * whichever of onCreate, setRootView or getSwipeLayout runs first. Once it is on, every swipe call
 * does nothing.
 */
package zenmemex.phonelawyer.swipbacklay.widget;

import android.os.Bundle;
import android.view.View;

import swipeutil.SwipeUtils;
import swipeback.SwipeBackHelper;
import swipeback.SwipeBackInterface;
import zenmemex.phonelawyer.activitys.BaseActivity;
import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;

/**
 * 支持滑动返回的基类
 */
public class SwipeBackActivity extends BaseActivity implements SwipeBackInterface {

    /**
     * Checked after super.onCreate, so it must already be true by then for the helper never to be
     * created. Once true, getSwipeLayout returns null, and scrollToFinish and setGestureEnabled
     * return early.
     */
    public boolean swipeDisabled = false;
    public SwipeBackHelper swipeHelper = null;


    @Override
    public void scrollToFinish() {
        if(swipeDisabled)
            return;
        SwipeUtils.convertActivityToTranslucent(this);
        getSwipeLayout().scrollToFinishActivity();
    }
    public void setSwipeDisabled(boolean swipe) {
        swipeDisabled = swipe;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        T v = super.findViewById(viewId);
        if (v == null && swipeHelper != null) {
            return (T) swipeHelper.findViewById(viewId);
        }
        return v;
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        if(swipeDisabled)
            return;
        getSwipeLayout().setEnableGesture(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(swipeDisabled)
            return;
        if(swipeHelper==null) {
            swipeHelper = new SwipeBackHelper(this);
            swipeHelper.attach();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(swipeDisabled)
            return;
        // Reached only when swipe is enabled, and relies on onCreate having created the helper.
        swipeHelper.onPostCreate();
    }

    @Override
    public void setRootView()
    {
        super.setRootView();
        if(swipeDisabled)
            return;
        if(swipeHelper==null) {
            swipeHelper = new SwipeBackHelper(this);
            swipeHelper.attach();
        }
    }
    @Override
    public SwipeBackLayout getSwipeLayout() {
        // Callers must handle a null layout while swipe is disabled.
        if(swipeDisabled)
            return null;
        if(swipeHelper==null) {
            swipeHelper = new SwipeBackHelper(this);
            swipeHelper.attach();
        }
        return swipeHelper.getSwipeLayout();
    }
}
