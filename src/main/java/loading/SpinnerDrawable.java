/*
 * Draws twelve rounded strokes around the centre of its bounds and animates by moving which stroke
 * is brightest. start schedules run through the drawable's callback every 80 ms. Each run advances
 * step, invalidates and reschedules itself while running is true. stop clears the flag and removes
 * the pending frame. Frames only advance while a callback, such as a view holding the drawable, is
 * attached.
 */
package loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** A loading spinner: twelve spokes in a circle, the bright one going round while it runs. */
public class SpinnerDrawable extends Drawable implements Animatable, Runnable {
    private static final int SPOKES = 12;
    private static final long FRAME_MILLIS = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The alpha byte of this colour is ignored, because draw puts the alpha computed from the
     * alpha field in its place.
     */
    private int color = 0xff666666;
    private int alpha = 255;
    private int step;
    private boolean running;

    public SpinnerDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The spinner fits the shorter side, and empty bounds draw nothing.
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float outer = size / 2f;
        // The spokes run from half the radius out to the edge, with a stroke a twelfth of the
        // size. For 48 px bounds: the radius is 24, the stroke is 4 px, and each spoke runs from
        // 12 px to 22 px from the centre, allowing for the round cap.
        float inner = outer * 0.5f;
        paint.setStrokeWidth(size / 12f);
        for (int i = 0; i < SPOKES; i++) {
            // the spoke at `step` is the brightest, those behind it fade out
            int age = (step - i + SPOKES) % SPOKES;
            // Age 0 gets the full alpha, and each older spoke loses a further 0.85/12 of it. With
            // alpha 255, the oldest spoke (age 11) gets 255 × (1 − 11/12 × 0.85) ≈ 56.
            int a = (int) (alpha * (1f - age / (float) SPOKES * 0.85f));
            paint.setColor((color & 0x00ffffff) | (a << 24));
            canvas.save();
            // Each spoke is drawn straight up and then rotated about the centre by 30 degrees
            // times its index. save and restore keep each rotation from adding to the next.
            canvas.rotate(i * 360f / SPOKES, cx, cy);
            canvas.drawLine(cx, cy - inner, cx, cy - outer + paint.getStrokeWidth() / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public void start() {
        // This guard stops a second start from queuing a second frame chain, which would make the
        // spinner turn twice as fast.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        step = (step + 1) % SPOKES;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means there is no intrinsic size, so the drawable takes whatever bounds it is given.
        return -1;
    }
}
