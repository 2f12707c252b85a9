// Stand-in for the Youku player SDK (OnNetworkSpeedListener): told when the download speed.

package com.youku.uplayer;

public interface OnNetworkSpeedListener {
    void onNetworkSpeed(double speed);
}
