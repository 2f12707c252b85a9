// Replacement for the WaveLineView library (not served by any registry): animated sine lines whose height follows the voice volume.
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View drawn on the main thread with a fixed color and stroke width; the library renders
 * on a SurfaceView thread and reads these from its XML attributes.
 */
public class WaveLineView extends View {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean started;
    private boolean running;
    private float phase;
    private float amplitude;
    private float targetAmplitude = 0.1f;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            phase += 0.15f;
            amplitude += (targetAmplitude - amplitude) * 0.2f;
            invalidate();
            postOnAnimation(this);
        }
    };

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(33, 150, 243));
    }

    /** Starts the animation. */
    public void l() {
        started = true;
        run(true);
    }

    /** Pauses a started animation, as when the screen goes to the background. */
    public void g() {
        run(false);
    }

    /** Resumes the animation if it was started. */
    public void i() {
        run(started);
    }

    /** Stops the animation and clears the lines. */
    public void j() {
        started = false;
        run(false);
        amplitude = 0;
        invalidate();
    }

    /** Stops for good and drops pending frames. */
    public void n() {
        j();
        removeCallbacks(frame);
    }

    /** Volume 0..100: the height of the waves. */
    public void setVolume(int volume) {
        targetAmplitude = Math.max(0.1f, Math.min(volume, 100) / 100f);
    }

    private void run(boolean on) {
        if (on == running) return;
        running = on;
        if (on) postOnAnimation(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || amplitude <= 0) return;
        float mid = h / 2f;
        for (int line = 0; line < LINES; line++) {
            float scale = amplitude * (1f - line * 0.3f) * (h / 2f - paint.getStrokeWidth());
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                float t = x / (float) w;
                // The envelope keeps both ends on the middle line.
                float envelope = (float) Math.sin(Math.PI * t);
                float y = mid + scale * envelope * (float) Math.sin(4 * Math.PI * t + phase + line);
                if (x == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        running = false;
        super.onDetachedFromWindow();
    }
}
