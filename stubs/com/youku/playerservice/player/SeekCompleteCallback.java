// Stand-in for the Youku player SDK (SeekCompleteCallback): after a seek the player plays on, stays paused, or starts when the seek came right after prepare.
package com.youku.playerservice.player;

import android.media.MediaPlayer;

class SeekCompleteCallback implements MediaPlayer.OnSeekCompleteListener {
    private final BaseMediaPlayer player;

    SeekCompleteCallback(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player.state == BaseMediaPlayer.STATE.SEEK_TO) {
            if (mp != null && mp.isPlaying()) {
                player.state = BaseMediaPlayer.STATE.PLAY;
            } else if (player.currentState == BaseMediaPlayer.STATE.SEEK_TO) {
                // A seek asked on a paused player leaves it paused.
                player.state = BaseMediaPlayer.STATE.PAUSE;
            } else {
                // The seek that followed prepare: playing starts now.
                player.internalStart();
            }
        }
        player.currentState = player.state;
        if (player.seekCompleteListener != null) {
            player.seekCompleteListener.onSeekComplete(mp);
        }
    }
}
