// Stand-in for the Youku player SDK (PlayerHandler): runs the player's messages on its own thread.
package com.youku.playerservice.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerHandler extends Handler {
    private final BaseMediaPlayer player;

    PlayerHandler(BaseMediaPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        player.handleMessage(msg);
    }
}
