package swipeback;

import zenmemex.phonelawyer.swipbacklay.SwipeBackLayout;

/** What an activity with swipe-back offers: its layout, the gesture switch, and a swipe to finish. */
public interface SwipeBackInterface {
    SwipeBackLayout getSwipeLayout();

    /**
     * Turns the swipe-back gesture on or off.
     */
    void setGestureEnabled(boolean enabled);

    void scrollToFinish();
}
