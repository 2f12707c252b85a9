// Stand-in for the Youku player SDK (OnCurrentPositionUpdateListener): told when the play position moves.

package com.youku.uplayer;

public interface OnCurrentPositionUpdateListener {
    void onCurrentPositionUpdate(int currentPosition, int bufferPercent);
}
