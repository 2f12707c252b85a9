// Stand-in for the Youku player SDK (OnTimeoutListener): told when the play position stalls.

package com.youku.uplayer;

public interface OnTimeoutListener {
    void onPlayerStuck(int stuckCount);

    void onPlayerStopped(int stuckCount);

    void onNotifyChangeVideoQuality();
}
