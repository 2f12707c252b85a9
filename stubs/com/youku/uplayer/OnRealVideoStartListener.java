// Stand-in for the Youku player SDK (OnRealVideoStartListener): told when the first frame of the video is shown.

package com.youku.uplayer;

public interface OnRealVideoStartListener {
    void onRealVideoStart();
}
