// Stand-in for the Youku player SDK (SurfaceSizeListener): told when the display surface changes size.
package com.youku.playerservice.player;

public interface SurfaceSizeListener {
    void onSurfaceSizeChanged(int width, int height);
}
