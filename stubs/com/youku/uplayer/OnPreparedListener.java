// Stand-in for the Youku player SDK (OnPreparedListener): told when the core is prepared.

package com.youku.uplayer;

public interface OnPreparedListener {
    void onPrepared(MediaPlayerProxy mp);
}
