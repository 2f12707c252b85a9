// Stand-in for the Youku player SDK (CacheTextureView): a TextureView that keeps its SurfaceTexture when render type 2 asks for it.

package com.youku.playerservice.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class CacheTextureView extends TextureView {
    private SurfaceTexture cachedSurfaceTexture;

    public CacheTextureView(Context context) {
        super(context);
    }

    public CacheTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheSurfaceTexture(SurfaceTexture surfaceTexture) {
        cachedSurfaceTexture = surfaceTexture;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cachedSurfaceTexture != null && getSurfaceTexture() != cachedSurfaceTexture) {
            setSurfaceTexture(cachedSurfaceTexture);
        }
    }
}
