/*
 * Shows an image as a circular progress loader and then reveals it with an expanding circle. A
 * darkened full-view copy of the image is drawn under a translucent disc, and the parts that show
 * progress are painted through a shader of the undimmed image. `setPercent` stores the value and
 * requests a redraw; `onDraw` picks a frame from `percent` and `animState` and schedules its own
 * follow-up frames during the reveal. `updateLayout` derives every size and shader from the
 * measured view size. It runs again whenever the size changes or a new bitmap is set.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.KJLoger;

public class CircleLoadingView extends View {
    public Paint imagePaint;
    public Paint backgroundPaint;
    public Paint progressPaint;
    public Paint borderPaint;
    public Paint pulsePaint;
    public Paint idlePaint;
    public Bitmap sourceBitmap;
    public Bitmap scaledBitmap;
    public RectF arcRect;
    public float centerX;
    public float centerY;
    public int percent;
    public int animRadius;
    public int borderWidth;
    public int circleRadius;
    // 0: progress shown, reveal pending; 1: reveal circle expanding; 2: reveal finished
    public int animState;
    public float duration;
    public float radiusStep;
    public float maxRadius;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaling R, G and B by 0.582 and keeping alpha at 1 darkens the background image without
        // making it transparent.
        float scale = 0.582F;
        ColorMatrix ca = new ColorMatrix();
        ca.setScale(scale, scale, scale, 1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(ca);
        this.imagePaint = new Paint(1);
        this.backgroundPaint = new Paint(1);
        this.imagePaint.setColorFilter(filter);
        // The 0x33 alpha makes the centre disc a light translucent black over the dimmed image.
        this.backgroundPaint.setColor(Color.parseColor("#33000000"));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setAntiAlias(true);
        this.progressPaint = new Paint(1);
        this.borderPaint = new Paint(1);
        this.pulsePaint = new Paint(1);
        this.idlePaint = new Paint(1);
        this.animState = 2;
        // Styleable indices used here: 0 is the circle radius, 1 is the border width, 2 is the
        // reveal duration in milliseconds (default 800), and 3 is the source drawable; -1 marks a
        // size left for `updateLayout` to compute.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleLoadingView);

        try {
            this.animRadius = typedArray.getDimensionPixelSize(0, -1);
            this.duration = typedArray.getFloat(2, 800.0F);
            this.borderWidth = typedArray.getDimensionPixelSize(1, -1);
            Drawable drawable = typedArray.getDrawable(3);
            if (drawable instanceof BitmapDrawable) {
                // Copies the drawable's bitmap into a mutable ARGB_8888 bitmap owned by this view.
                // During construction the view is not measured yet, so `updateLayout` returns
                // without effect and `onSizeChanged` later does the layout.
                this.sourceBitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                this.updateLayout();
            }
        } finally {
            typedArray.recycle();
        }

    }

    /**
     * Does nothing until the view has a positive measured width and height, and it needs
     * `sourceBitmap` to be non-null. Radius and border width are filled in only while they are
     * negative, so values computed on the first layout are kept on later resizes.
     */
    public final void updateLayout() {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        if (width != 0 && height != 0 && width > 0 && height > 0) {
            if (this.animRadius < 0) {
                // With no radius attribute, the circle is a quarter of the width: a 400 px wide
                // view gets a 100 px radius, which is a disc half as wide as the view.
                this.circleRadius = this.animRadius = width / 4;
            } else {
                this.circleRadius = this.animRadius;
            }

            this.centerX = width / 2.0F;
            this.centerY = height / 2.0F;
            this.scaledBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, width, height, true);
            this.arcRect = new RectF((float) (width / 2 - this.animRadius), (float) (height / 2 - this.animRadius), (float) (width / 2 + this.animRadius), (float) (height / 2 + this.animRadius));
            this.borderPaint.setStyle(Paint.Style.STROKE);
            if (this.borderWidth < 0) {
                this.borderWidth = width / 36;
            }

            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            // Half the view's diagonal is the distance from the centre to a corner, so a circle of
            // this radius covers the whole view.
            this.maxRadius = (float) Math.sqrt((double) (width * width + height * height)) / 2.0F;
            // A frame is drawn about every 25 ms, so `duration / 25` is the number of steps. For a
            // 400x400 view: maxRadius ≈ 282.8, (282.8 − 100) / (800 / 25) ≈ 5.71 px per frame.
            this.radiusStep = (this.maxRadius - (float) this.animRadius) / (this.duration / 25.0F);
            Matrix matrix = new Matrix();
            // Stretches the source bitmap to fill the view, like scaledBitmap. Shapes drawn with these shaders then
            // show the undimmed image aligned under the darkened copy.
            matrix.setRectToRect(new RectF(0.0F, 0.0F, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight()), new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight()), Matrix.ScaleToFit.FILL);
            BitmapShader bitmapShader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapShader.setLocalMatrix(matrix);
            this.progressPaint.setShader(bitmapShader);
            this.borderPaint.setShader(bitmapShader);
            this.pulsePaint.setShader(bitmapShader);
        }

    }


    /**
     * After this, `onDraw` draws nothing until a new bitmap is set, because it returns early while
     * `sourceBitmap` is null.
     */
    public void recycleBitmaps() {
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
            KJLoger.log("debug", "\u56de\u65361");
        }

        if (this.scaledBitmap != null) {
            this.scaledBitmap.recycle();
            this.scaledBitmap = null;
            KJLoger.log("debug", "\u56de\u65362");
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.sourceBitmap == null) {
            return;
        }

        int state;
        if (this.percent == 0) {
            state = canvas.save();
            canvas.drawBitmap(this.scaledBitmap, 0.0F, 0.0F, this.imagePaint);
            canvas.drawCircle(this.centerX, this.centerY, (float) this.circleRadius, this.backgroundPaint);
            canvas.drawCircle(this.centerX, this.centerY, (float) this.circleRadius, this.borderPaint);
            canvas.restoreToCount(state);
        } else if (this.percent < 100) {
            state = canvas.save();
            canvas.drawBitmap(this.scaledBitmap, 0.0F, 0.0F, this.imagePaint);
            canvas.drawCircle(this.centerX, this.centerY, (float) this.circleRadius, this.backgroundPaint);
            canvas.drawCircle(this.centerX, this.centerY, (float) this.circleRadius, this.borderPaint);
            // Fills a pie wedge with the undimmed image, starting at 12 o'clock and going
            // clockwise: percent 25 sweeps 0.25 × 360 = 90°.
            canvas.drawArc(this.arcRect, -90.0F, (float) ((double) this.percent / 100.0D * 360.0D), true, this.progressPaint);
            // Arms the reveal. Reaching 100 without a frame drawn at a value between 1 and 99
            // leaves `animState` at 2, so the plain image is shown with no reveal.
            if (this.animState == 2) {
                this.animState = 0;
            }

            canvas.restoreToCount(state);
        } else if (this.percent == 100 && this.animState == 0) {
            state = canvas.save();
            canvas.drawBitmap(this.scaledBitmap, 0.0F, 0.0F, this.imagePaint);
            canvas.drawCircle(this.centerX, this.centerY, (float) this.circleRadius, this.backgroundPaint);
            // The first reveal frame draws the undimmed circle, moves the state to expanding, and
            // waits 100 ms before the next frame.
            canvas.drawCircle(this.centerX, this.centerY, (float) this.animRadius, this.pulsePaint);
            // The cast drops the fraction on every step, so with a 5.71 step the radius grows 5 px
            // per frame, and the reveal takes more frames than `duration / 25`.
            this.animRadius = (int) ((float) this.animRadius + this.radiusStep);
            this.animState = 1;
            this.postInvalidateDelayed(100L);
            canvas.restoreToCount(state);
        } else {
            if (this.animState == 1) {
                state = canvas.save();
                canvas.drawBitmap(this.scaledBitmap, 0.0F, 0.0F, this.imagePaint);
                canvas.drawCircle(this.centerX, this.centerY, (float) this.circleRadius, this.backgroundPaint);
                canvas.drawCircle(this.centerX, this.centerY, (float) this.animRadius, this.pulsePaint);
                this.animRadius = (int) ((float) this.animRadius + this.radiusStep);
                // Once the circle reaches the corners, the reveal stops rescheduling, and the
                // radius is reset so a later run starts from the disc size again.
                if ((float) this.animRadius >= this.maxRadius) {
                    this.animState = 2;
                    this.animRadius = this.circleRadius;
                } else {
                    this.postInvalidateDelayed(25L);
                }

                canvas.restoreToCount(state);
            } else {
                state = canvas.save();
                // Final state: the image is drawn with no colour filter, so it appears at full
                // brightness.
                canvas.drawBitmap(this.scaledBitmap, 0.0F, 0.0F, this.idlePaint);
                canvas.restoreToCount(state);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On a real size change, the stale scaled copy is dropped, and all geometry and shaders
        // are rebuilt for the new size if an image is present.
        if (w != oldw || h != oldh) {
            if (this.scaledBitmap != null) {
                this.scaledBitmap = null;
            }

            if (this.sourceBitmap != null) {
                this.updateLayout();
            }
        }

    }

    public void setImageBitmap(Bitmap bitmap) {
        // Stores a mutable copy, so later recycling here does not touch the caller's bitmap
        // object.
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.updateLayout();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // `postInvalidate` can be called from a non-UI thread, so progress can be pushed from
        // background work.
        this.postInvalidate();
    }
}
