package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that tells, after each layout, whether its text needs more lines than maxLines
 * allows (so a "more" control can be shown).
 */
public class CheckOverSizeTextView extends AppCompatTextView {
	private OnOverLineChangedListener listener;
	/**
	 * Null means nothing has been reported yet, so the first check always reports, even when the
	 * result is false.
	 */
	private Boolean lastOverLine;

	public CheckOverSizeTextView(Context context) {
		super(context);
	}

	public CheckOverSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckOverSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnOverLineChangedListener(OnOverLineChangedListener listener) {
		this.listener = listener;
		// This resets the last state so the new listener hears the current state on the next
		// layout.
		lastOverLine = null;
		requestLayout();
	}

	/** Whether the text needs more lines than maxLines (measured on the whole text). */
	public boolean isOverLine() {
		int max = getMaxLines();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		CharSequence text = getText();
		// With no max lines (unset is Integer.MAX_VALUE), no width yet or no text, the text is
		// never counted as over.
		if (max <= 0 || max == Integer.MAX_VALUE || width <= 0 || text == null || text.length() == 0) {
			return false;
		}
		// This is a separate layout with the view's own paint, inner width and spacing, so its
		// line count matches what the text would need.
		StaticLayout full = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		return full.getLineCount() > max;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		checkOverLine();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// a new text of the same height brings no new layout, so it is checked once drawn
		post(new Runnable() {
			@Override
			public void run() {
				checkOverLine();
			}
		});
	}

	private void checkOverLine() {
		boolean over = isOverLine();
		// The listener is called only when the answer changes.
		if (listener != null && (lastOverLine == null || lastOverLine != over)) {
			lastOverLine = over;
			listener.onOverLineChanged(over);
		}
	}

	public interface OnOverLineChangedListener {
		void onOverLineChanged(boolean isOverLine);
	}
}
