// Stand-in for the Youku player SDK (SwitchDataSourceMessage): the addresses of a queued source switch.
package com.youku.playerservice.player;

class SwitchDataSourceMessage {
    final String primaryUrl;
    final String secondaryUrl;

    SwitchDataSourceMessage(BaseMediaPlayer player, String primaryUrl, String secondaryUrl) {
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
    }
}
