// Stand-in for the Youku player SDK (PreparedCallback): hands the core's prepared event to the player, then to its prepared listener.
package com.youku.playerservice.player;

import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnPreparedListener;

class PreparedCallback implements OnPreparedListener {
    private final BaseMediaPlayer player;

    PreparedCallback(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayerProxy mp) {
        player.onPrepared(mp);
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(null);
        }
    }
}
