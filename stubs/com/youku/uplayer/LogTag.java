// Stand-in for the Youku player SDK (LogTag): the log tags of the player.

package com.youku.uplayer;

public class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
    public static final String TAG_TIME = "YKPlayerTime";
}
