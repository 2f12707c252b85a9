// Stand-in for the Youku player SDK (OnInfoListener): told when info events of the media player.

package com.youku.uplayer;

public interface OnInfoListener {
    void onInfo(int what, int extra);
}
