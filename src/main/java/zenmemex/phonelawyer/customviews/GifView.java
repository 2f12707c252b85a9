/*
 * A view that holds a GIF resource id and a pause flag read from XML attributes. setPaused starts
 * or stops an AnimatedImageDrawable when one is present. Every constructor funnels into
 * initAttributes, which reads the styleable and passes the resource id to setMovieResource.
 */
package zenmemex.phonelawyer.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedImageDrawable;
import android.util.AttributeSet;
import android.view.View;

import zenmemex.phonelawyer.R;

public class GifView extends View {
    private static final int DEFAULT_FRAME_DURATION = 1000;
    private int movieResourceId;
    private int frameIndex = 0;
    private volatile boolean paused = false;
    private boolean autoPlay = true;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        // The flag is stored before the null check, so isPaused reflects the request even when no
        // drawable exists.
        this.paused = paused;
        if (movieDrawable == null)
            return;

        if (paused) {
            movieDrawable.stop();
        } else {
            movieDrawable.start();
        }
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Renders this view on a software layer instead of a hardware one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Index 0 holds the resource id (-1 when absent) and index 1 the starting paused state
        // (false by default); Widget_GifView supplies the default style values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
        movieResourceId = typedArray.getResourceId(0, -1);
        paused = typedArray.getBoolean(1, false);
        // The TypedArray must be recycled once read and not used afterwards.
        typedArray.recycle();
        if (movieResourceId != -1) {
            setMovieResource(movieResourceId);
        }
    }

    public void setMovieResource(int movieResId) {
        this.movieResourceId = movieResId;
    }

    private long startTime;
    private int movieWidth;
    private int movieHeight;
    private float movieLeft;
    private float movieTop;
    private float scale;
    private AnimatedImageDrawable movieDrawable;
}
