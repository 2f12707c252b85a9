// Stand-in for the FBReader e-book engine (ZLAndroidImageData): the pixels of an image file.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ZLAndroidImageData {
    private final String path;

    public ZLAndroidImageData(String path) {
        this.path = path;
    }

    public Bitmap getFullSizeBitmap() {
        return BitmapFactory.decodeFile(path);
    }
}
