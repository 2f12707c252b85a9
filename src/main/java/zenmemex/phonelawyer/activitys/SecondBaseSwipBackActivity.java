package zenmemex.phonelawyer.activitys;

import android.os.Bundle;

import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;
import zenmemex.phonelawyer.swipbacklay.widget.SecondSwipeBackActivity;

/**
 * Base of the secondary screens that close with a swipe from the left edge: BaseSwipBackActivity's
 * twin over SecondSwipeBackActivity.
 */
public class SecondBaseSwipBackActivity extends SecondSwipeBackActivity {
    public SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.swipeBackLayout = this.getSwipeLayout();
        // Guarded so a page without a swipe layout still opens; only the left edge starts the
        // swipe back.
        if (this.swipeBackLayout != null) {
            swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        }
    }
}
