// Stand-in for the Youku player SDK (PlayerStatusListener): what the host tells the player about rendering and decoding.

package com.youku.playerservice;

public interface PlayerStatusListener {
    /** 2 keeps the SurfaceTexture cached in a CacheTextureView. */
    int getRenderType();

    boolean isHardwareDecodeEnabled();
}
