/*
 * Turns on edge-swipe tracking on the swipe-back layout once the base onCreate has set that layout
 * up.
 */
package zenmemex.phonelawyer.activitys;

import android.os.Bundle;

import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;
import zenmemex.phonelawyer.swipbacklay.widget.SwipeBackActivity;

public class BaseSwipBackActivity extends SwipeBackActivity{
    public SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.swipeBackLayout = this.getSwipeLayout();
        // A missing layout leaves edge tracking untouched.
        if (this.swipeBackLayout == null) {
        }else{
            swipeBackLayout.setEdgeTrackingEnabled(1);
        }
    }
}
