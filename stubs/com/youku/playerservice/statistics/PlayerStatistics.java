// Stand-in for the Youku player SDK (PlayerStatistics): play statistics are kept nowhere.

package com.youku.playerservice.statistics;

public class PlayerStatistics {
    public void onPrepareStart() {
    }

    public void onPrepareAsync() {
    }
}
