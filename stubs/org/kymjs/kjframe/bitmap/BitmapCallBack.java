// Replacement for the KJFrame library's BitmapCallBack (not served by any registry): result of one KJBitmap load, called on the main thread.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {
    /** The image was loaded and shown. */
    public void onSuccess(Bitmap bitmap) {
    }

    /** The image could not be loaded. */
    public void onFailure(Exception e) {
    }
}
