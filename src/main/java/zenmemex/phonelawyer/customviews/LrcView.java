/*
 * Draws a list of Lrc lines centred across the view, starting from the current line and going down
 * past the bottom edge, so earlier lines are not drawn. scrollToNextLine runs a 500 ms animation
 * of offset from 0 to one lineHeight that shifts every line up; on its last frame offset returns
 * to 0 and current moves on by one, wrapping to 0 after the last line. setLrcData and detaching
 * cancel the animation, and the colour and bold setters only redraw.
 */
package zenmemex.phonelawyer.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.allbean.Lrc;

/**
 * Shows lines of text like lyrics: the current line in its own colour (and bold if asked), the
 * others dimmer; scrollToNextLine slides up to the next line, and after the last one starts over.
 */
public class LrcView extends View {
	private final List<Lrc> lines = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineHeight;
	private int normalColor = 0x80ffffff;
	private int currentColor = 0xffffffff;
	private boolean currentBold;
	/**
	 * Index of the first line drawn; kept below lines.size() by resetting it in setLrcData and
	 * advancing it modulo the size.
	 */
	private int current;
	/**
	 * Upward shift in pixels during a slide, between 0 and lineHeight.
	 */
	private float offset;
	private boolean scrolling;
	private ValueAnimator animator;

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// With scaledDensity 2 the text is 28 px and each line takes 52 px.
		lineHeight = 26 * density;
	}

	public void setLrcData(List<Lrc> data) {
		if (animator != null) {
			animator.cancel();
		}
		lines.clear();
		if (data != null) {
			lines.addAll(data);
		}
		current = 0;
		offset = 0;
		invalidate();
	}

	/** Whether the lines have been set scrolling by scrollToNextLine. */
	public boolean isScrolling() {
		return scrolling;
	}

	public void scrollToNextLine() {
		if (lines.isEmpty()) {
			return;
		}
		scrolling = true;
		// A cancelled slide never reaches its final frame, so current stays put and the new slide
		// starts from the same line.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, lineHeight);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (float) animation.getAnimatedValue();
				// Tested on the fraction so the step happens once, on the final frame; with 3
				// lines current goes 2 to 0.
				if (animation.getAnimatedFraction() >= 1f) {
					offset = 0;
					current = (current + 1) % lines.size();
				}
				invalidate();
			}
		});
		animator.start();
	}

	public void setNormalColor(int color) {
		normalColor = color;
		invalidate();
	}

	public void setCurrentPlayLineColor(int color) {
		currentColor = color;
		invalidate();
	}

	public void setLrcCurrentTextBold(boolean bold) {
		currentBold = bold;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lines.isEmpty()) {
			return;
		}
		float centreX = getWidth() / 2f;
		// The first baseline sits one lineHeight down; with lineHeight 52 and offset 20, line
		// current is drawn at y 32 and the next at 84.
		float baseY = lineHeight - offset;
		for (int i = current; i < lines.size(); i++) {
			float y = baseY + (i - current) * lineHeight;
			// Stops once a baseline is more than one lineHeight below the bottom edge.
			if (y - lineHeight > getHeight()) {
				break;
			}
			// The highlight passes to the next line halfway through a slide, when offset exceeds
			// lineHeight / 2 (26 px at lineHeight 52).
			boolean isCurrent = i == current + (offset > lineHeight / 2 ? 1 : 0);
			paint.setColor(isCurrent ? currentColor : normalColor);
			paint.setTypeface(isCurrent && currentBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			String text = lines.get(i).getText();
			// A null text is drawn as empty so the row keeps its place.
			canvas.drawText(text == null ? "" : text, centreX, y, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			animator.cancel();
		}
	}
}
