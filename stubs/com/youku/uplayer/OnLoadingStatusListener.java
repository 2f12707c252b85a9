// Stand-in for the Youku player SDK (OnLoadingStatusListener): told when buffering starts and ends.

package com.youku.uplayer;

public interface OnLoadingStatusListener {
    void onStartLoading();

    void onEndLoading();
}
