// Stand-in for the Youku player SDK (OnRealVideoCompletionListener): told when the video itself has played to its end.

package com.youku.uplayer;

public interface OnRealVideoCompletionListener {
    void onRealVideoCompletion();
}
