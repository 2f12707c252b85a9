// Stand-in for the Youku player SDK (VideoRendCutMode): the crop mode kept for the next prepare; -1 is none.
package com.youku.playerservice.player;

class VideoRendCutMode {
    int cutMode = -1;
    float cutStart;
    float cutEnd;
}
