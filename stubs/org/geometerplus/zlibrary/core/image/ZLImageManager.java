// Stand-in for the FBReader e-book engine (ZLImageManager): gives the data of an image.
package org.geometerplus.zlibrary.core.image;

import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

public class ZLImageManager {
    private static final ZLImageManager instance = new ZLImageManager();

    public static ZLImageManager Instance() {
        return instance;
    }

    public ZLAndroidImageData getImageData(ZLFileImage image) {
        return new ZLAndroidImageData(image.Path);
    }
}
