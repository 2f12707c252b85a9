package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that tells, after each layout, whether its text needs more lines than maxLines
 * allows (so a "more" control can be shown).
 */
public class CheckOverSizeTextView extends AppCompatTextView {
	private OnOverLineChangedListener listener;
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
		lastOverLine = null;
		requestLayout();
	}

	/** Whether the text is cut by maxLines. */
	public boolean isOverLine() {
		Layout layout = getLayout();
		if (layout == null) {
			return false;
		}
		int lines = layout.getLineCount();
		int max = getMaxLines();
		if (max > 0 && lines > max) {
			return true;
		}
		return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		boolean over = isOverLine();
		if (listener != null && (lastOverLine == null || lastOverLine != over)) {
			lastOverLine = over;
			listener.onOverLineChanged(over);
		}
	}

	public interface OnOverLineChangedListener {
		void onOverLineChanged(boolean isOverLine);
	}
}
