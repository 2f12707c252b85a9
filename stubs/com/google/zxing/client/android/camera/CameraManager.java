// Stand-in for the local zxing scanner module's CameraManager (not served by any registry; the camera is a device and is not driven here): gives the scan frame's place on the screen.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class CameraManager {
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** The square, centred a little above the middle, where a code is to be held: 5/8 of the narrow side. */
    public Rect getFramingRect() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
        int left = (dm.widthPixels - side) / 2;
        int top = (dm.heightPixels - side) / 3;
        return new Rect(left, top, left + side, top + side);
    }
}
