// Stand-in for the Youku player SDK (PositionListener): told at each position interval (every 60 polls, 20 for HLS).
package com.youku.playerservice.player;

public interface PositionListener {
    void onIntervalReached();

    void onHlsIntervalReached();
}
