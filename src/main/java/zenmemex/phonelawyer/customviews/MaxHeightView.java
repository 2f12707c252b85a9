/*
 * A FrameLayout that limits its own height to a pixel cap worked out once, when it is constructed.
 * readAttributes loads a fixed height and a screen-height fraction, computeMaxHeight turns them
 * into maxHeight, and onMeasure clamps the incoming height spec to that value before the children
 * are measured. Because the fields are public, changes to heightPercent or fixedHeight take effect
 * only after computeMaxHeight is called again.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import zenmemex.phonelawyer.R;

/**
 * 最大高度的自定义容器
 *
 */
public class MaxHeightView extends FrameLayout {
    // 默认高度限制值  60%
    public static final float DEFAULT_HEIGHT_PERCENT = 0.6f;

    // 指定高度限制值的默认值
    public static final float DEFAULT_FIXED_HEIGHT = 0.0f;

    // 高度百分比的默认值
    public static final float DEFAULT_MIN_PERCENT = 0.0f;

    // 相对屏幕高度的百分比
    public float heightPercent = DEFAULT_MIN_PERCENT;

    // 直接指定的高度限制值
    public float fixedHeight = DEFAULT_FIXED_HEIGHT;

    // 取得精确的高度限制值
    public float maxHeight = 0f;

    public MaxHeightView(Context context) {
        super(context);
        computeMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        computeMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        computeMaxHeight();
    }

    /**
     * Returns the default display height in pixels, the base for both percentage cases.
     */
    public final int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * 计算高度限制值
     */
    public final void computeMaxHeight() {

        // Zero or negative values count as unset. With neither value set, the cap is 60% of the
        // screen; with one set, that one is used; with both set, the smaller wins. Example: screen
        // 1920, heightPercent 0.5, fixedHeight 800 gives min(800, 960) = 800.
        if (fixedHeight <= DEFAULT_FIXED_HEIGHT && heightPercent <= DEFAULT_MIN_PERCENT) {
            // 默认按屏幕高度的60%
            maxHeight = getScreenHeight(getContext()) * MaxHeightView.DEFAULT_HEIGHT_PERCENT;
        } else if (fixedHeight <= DEFAULT_FIXED_HEIGHT && heightPercent > DEFAULT_MIN_PERCENT) {
            // 按照百分比
            maxHeight = getScreenHeight(getContext()) * heightPercent;
        } else if (fixedHeight > DEFAULT_FIXED_HEIGHT && heightPercent <= DEFAULT_MIN_PERCENT) {
            // 固定高度
            maxHeight = fixedHeight;
        } else {
            // 受到百分比指定约束
            maxHeight = Math.min(fixedHeight, getScreenHeight(getContext()) * heightPercent);
        }
    }

    /**
     * 解析属性
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        // Index 1 of the styleable array is read as a plain float fraction, and index 0 as a
        // dimension already converted to pixels. Other indices are ignored. This must run before
        // computeMaxHeight, otherwise the defaults are used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // 按照指定比例
            if (attr == 1) {
                float value = a.getFloat(attr, DEFAULT_MIN_PERCENT);
                heightPercent = value;
            } else if (attr == 0) {
                // 直接指定最大高度
                float value = a.getDimension(attr, DEFAULT_FIXED_HEIGHT);
                fixedHeight = value;
            }
        }
        // Returns the TypedArray to the system pool, so it must not be read after this point.
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY and AT_MOST clamp the same way: the requested size never exceeds maxHeight, and
        // the mode is kept.
        if (specMode == MeasureSpec.EXACTLY) {
            if (specSize > maxHeight) {
                // Casting truncates, so a cap of 1152.6 becomes 1152 px.
                specSize = (int) maxHeight;
            }
        }
        // In UNSPECIFIED mode specSize is often 0, so the height is bounded with AT_MOST maxHeight
        // instead.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // Example: maxHeight 1152 turns an UNSPECIFIED spec into AT_MOST 1152, and an AT_MOST
            // 2000 spec is lowered to 1152 in the next check.
            specSize = (int) maxHeight;
            specMode = MeasureSpec.AT_MOST;
        }
        if (specMode == MeasureSpec.AT_MOST) {
            if (specSize > maxHeight) {
                specSize = (int) maxHeight;
            }
        }
        // 用限制后的高度重新生成测量规格
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        // FrameLayout measures its children inside the clamped spec, so no child can push this
        // view past maxHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
