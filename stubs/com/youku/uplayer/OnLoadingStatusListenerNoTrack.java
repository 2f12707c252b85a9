// Stand-in for the Youku player SDK (OnLoadingStatusListenerNoTrack): told when buffering starts and ends, without tracking.

package com.youku.uplayer;

public interface OnLoadingStatusListenerNoTrack {
    void onStartLoading();

    void onEndLoading();
}
