// Stand-in for the Youku player SDK (LoadingStatusCallback): hands the core's buffering start and end to the player's loading listener.
package com.youku.playerservice.player;

import com.youku.uplayer.OnLoadingStatusListener;

class LoadingStatusCallback implements OnLoadingStatusListener {
    private final BaseMediaPlayer player;

    LoadingStatusCallback(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onStartLoading() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onStartLoading();
        }
    }

    @Override
    public void onEndLoading() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onEndLoading();
        }
    }
}
