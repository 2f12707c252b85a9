/*
 * Gives activities built on BaseSecondActivity swipe-to-go-back by attaching one SwipeBackHelper
 * per instance and routing the SwipeBackInterface calls to the SwipeBackLayout it returns. The
 * helper is created by whichever of onCreate, setRootView or getSwipeLayout runs first, and
 * onPostCreate then forwards to it. View lookups fall back to the helper when the activity's own
 * views have no match.
 */
package zenmemex.phonelawyer.swipbacklay.widget;

import android.os.Bundle;
import android.view.View;

import swipeutil.SwipeUtils;
import swipeback.SwipeBackHelper;
import swipeback.SwipeBackInterface;
import zenmemex.phonelawyer.activitys.BaseSecondActivity;
import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 支持滑动返回的基类
 */
public abstract class SecondSwipeBackActivity extends BaseSecondActivity implements SwipeBackInterface {

    /**
     * Null until first needed; the null checks below make sure attach() runs only once per
     * instance.
     */
    public SwipeBackHelper swipeHelper = null;


    @Override
    public void scrollToFinish() {
        // The translucent conversion runs before the layout starts its finishing scroll.
        SwipeUtils.convertActivityToTranslucent(this);
        getSwipeLayout().scrollToFinishActivity();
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
        getSwipeLayout().setEnableGesture(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        KJLoger.log("--SecondSwipeBackActivity--", "onCreate执行了");
        if(swipeHelper==null) {
            swipeHelper = new SwipeBackHelper(this);
            swipeHelper.attach();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on the helper already existing, which onCreate guarantees by this point.
        swipeHelper.onPostCreate();
    }

    @Override
    public void setRootView()
    {
        super.setRootView();
        if(swipeHelper==null) {
            swipeHelper = new SwipeBackHelper(this);
            swipeHelper.attach();
        }
    }
    @Override
    public SwipeBackLayout getSwipeLayout() {
        if(swipeHelper==null) {
            swipeHelper = new SwipeBackHelper(this);
            swipeHelper.attach();
        }
        return swipeHelper.getSwipeLayout();
    }
}
