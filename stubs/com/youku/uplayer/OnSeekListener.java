// Stand-in for the Youku player SDK (OnSeekListener): told when a seek is asked.

package com.youku.uplayer;

public interface OnSeekListener {
    void onSeek();
}
