/*
 * Paints the text view's background as a single GradientDrawable whose fill, stroke and corner
 * radius the setters change, with the text centred.
 */
package zenmemex.phonelawyer.customviews.bubble;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView drawn as a rounded bubble: fill colour, border colour and width, corner radius. */
public class BubbleTextView extends AppCompatTextView {
	private final GradientDrawable bubble = new GradientDrawable();
	private int borderWidth;
	private int borderColor;

	public BubbleTextView(Context context) {
		this(context, null);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts with a transparent fill and a 12 dp radius; setBackground here replaces any
		// background given in the layout.
		bubble.setColor(0x00000000);
		bubble.setCornerRadius(getResources().getDisplayMetrics().density * 12);
		setGravity(Gravity.CENTER);
		setBackground(bubble);
	}

	public void setFillColor(int color) {
		bubble.setColor(color);
		invalidate();
	}

	/**
	 * GradientDrawable.setStroke takes width and colour together, so both are kept in fields and
	 * applied again on each change; until set, each is 0.
	 */
	public void setBorderColor(int color) {
		borderColor = color;
		bubble.setStroke(borderWidth, borderColor);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		bubble.setStroke(borderWidth, borderColor);
		invalidate();
	}

	public void setCornerRadius(float radius) {
		bubble.setCornerRadius(radius);
		invalidate();
	}
}
