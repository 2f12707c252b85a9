// Stand-in for the Youku player SDK (ErrorCallback): hands the core's errors to the player.
package com.youku.playerservice.player;

import android.media.MediaPlayer;

class ErrorCallback implements MediaPlayer.OnErrorListener {
    private final BaseMediaPlayer player;

    ErrorCallback(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return player.handleError(mp, what, extra);
    }
}
