// Replacement for the Tiny library's BitmapCallback (not served by any registry): result of one compression, on the main thread.
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void callback(boolean isSuccess, Bitmap bitmap, Throwable t);
}
