package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that breaks its text at any character where the line is full, rather than at word
 * ends, so mixed Chinese and Latin text fills each line evenly.
 */
public class AutoSplitTextView extends AppCompatTextView {
	private boolean splitting;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			resplit();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Before the first layout the width is 0; onSizeChanged does the first split once a width
		// exists.
		if (!splitting && getWidth() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					resplit();
				}
			});
		}
	}

	private void resplit() {
		// Earlier marked breaks are stripped first, so a text that was already split for an old
		// width is re-split from its raw form.
		String raw = getText().toString().replace("\u200b\n", "");
		float available = getWidth() - getPaddingLeft() - getPaddingRight();
		if (TextUtils.isEmpty(raw) || available <= 0) {
			return;
		}
		Paint paint = getPaint();
		StringBuilder sb = new StringBuilder();
		// The limit -1 keeps trailing empty paragraphs, so "a\n" stays two paragraphs and the
		// final newline survives the rejoin.
		String[] paragraphs = raw.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String line = paragraphs[p];
			float width = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				float cw = paint.measureText(String.valueOf(c));
				// The width > 0 check puts at least one character on each line, even when a single
				// character is wider than the available space.
				if (width + cw > available && width > 0) {
					// a marked break, so a second split can take it out again
					sb.append("\u200b\n");
					width = 0;
				}
				sb.append(c);
				width += cw;
			}
			if (p < paragraphs.length - 1) {
				sb.append('\n');
			}
		}
		String split = sb.toString();
		if (!split.equals(getText().toString())) {
			// The flag keeps this setText from posting another resplit through onTextChanged.
			splitting = true;
			setText(split);
			splitting = false;
		}
	}
}
