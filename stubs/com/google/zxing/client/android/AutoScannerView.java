// Replacement for the local zxing scanner module's AutoScannerView (not served by any registry): dims the screen outside the scan frame and draws its corners and a moving scan line.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public class AutoScannerView extends View {
    private final Paint mask = new Paint();
    private final Paint corner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private int lineOffset;

    public AutoScannerView(Context context) {
        this(context, null);
    }

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(Color.argb(150, 0, 0, 0));
        corner.setColor(Color.rgb(0, 200, 83));
        line.setColor(Color.rgb(0, 200, 83));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraManager == null) return;
        Rect frame = cameraManager.getFramingRect();
        int[] here = new int[2];
        getLocationOnScreen(here);
        frame.offset(-here[0], -here[1]);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, mask);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mask);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, mask);
        canvas.drawRect(0, frame.bottom, w, h, mask);
        float d = getResources().getDisplayMetrics().density;
        int len = (int) (18 * d), thick = (int) (3 * d);
        drawCorner(canvas, frame.left, frame.top, len, thick, 1, 1);
        drawCorner(canvas, frame.right, frame.top, len, thick, -1, 1);
        drawCorner(canvas, frame.left, frame.bottom, len, thick, 1, -1);
        drawCorner(canvas, frame.right, frame.bottom, len, thick, -1, -1);
        lineOffset = (lineOffset + (int) (3 * d)) % Math.max(1, frame.height());
        int y = frame.top + lineOffset;
        canvas.drawRect(frame.left + thick, y, frame.right - thick, y + d * 2, line);
        postInvalidateDelayed(16, frame.left, frame.top, frame.right, frame.bottom);
    }

    private void drawCorner(Canvas canvas, int x, int y, int len, int thick, int dx, int dy) {
        canvas.drawRect(Math.min(x, x + dx * len), Math.min(y, y + dy * thick), Math.max(x, x + dx * len), Math.max(y, y + dy * thick), corner);
        canvas.drawRect(Math.min(x, x + dx * thick), Math.min(y, y + dy * len), Math.max(x, x + dx * thick), Math.max(y, y + dy * len), corner);
    }
}
