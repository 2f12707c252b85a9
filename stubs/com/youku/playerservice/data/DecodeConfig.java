// Stand-in for the Youku player SDK (DecodeConfig): the decoding choice of one video.

package com.youku.playerservice.data;

public class DecodeConfig {
    private final boolean forceHardwareDecode;

    public DecodeConfig(boolean forceHardwareDecode) {
        this.forceHardwareDecode = forceHardwareDecode;
    }

    public boolean isForceHardwareDecode() {
        return forceHardwareDecode;
    }
}
