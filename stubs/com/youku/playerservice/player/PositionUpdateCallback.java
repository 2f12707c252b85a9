// Stand-in for the Youku player SDK (PositionUpdateCallback): keeps the core's position in the player and hands it to the player's listener.
package com.youku.playerservice.player;

import com.youku.uplayer.OnCurrentPositionUpdateListener;

class PositionUpdateCallback implements OnCurrentPositionUpdateListener {
    private final BaseMediaPlayer player;

    PositionUpdateCallback(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onCurrentPositionUpdate(int currentPosition, int bufferPercent) {
        player.currentPosition = currentPosition;
        if (player.currentPositionUpdateListener != null) {
            player.currentPositionUpdateListener.onCurrentPositionUpdate(currentPosition, bufferPercent);
        }
    }
}
