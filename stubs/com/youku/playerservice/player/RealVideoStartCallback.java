// Stand-in for the Youku player SDK (RealVideoStartCallback): hands the core's first-frame event to the player's listener.
package com.youku.playerservice.player;

import com.youku.uplayer.OnRealVideoStartListener;

class RealVideoStartCallback implements OnRealVideoStartListener {
    private final BaseMediaPlayer player;

    RealVideoStartCallback(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onRealVideoStart() {
        if (player.realVideoStartListener != null) {
            player.realVideoStartListener.onRealVideoStart();
        }
    }
}
