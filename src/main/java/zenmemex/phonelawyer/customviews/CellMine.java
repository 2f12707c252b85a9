package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A row of the "mine" page: its name (android:text in the layout) on the left, a small value
 * (setSmall) and an arrow on the right. The whole row takes the clicks.
 */
public class CellMine extends LinearLayout {
	private final TextView smallText;

	public CellMine(Context context) {
		this(context, null);
	}

	public CellMine(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// For example, 15dp at density 3 gives 45 px of padding on every side.
		int pad = (int) (15 * density);
		setPadding(pad, pad, pad, pad);
		// The row itself is clickable, so it gets the press state and the clicks. The child
		// TextViews are plain and do not take them.
		setClickable(true);

		TextView mainText = new TextView(context);
		mainText.setTextColor(0xff333333);
		mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
		mainText.setText(a.getText(0));
		a.recycle();
		// Weight 1 lets the name fill the row, which keeps the value and the arrow at the right
		// edge.
		addView(mainText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		smallText = new TextView(context);
		smallText.setTextColor(0xff999999);
		smallText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		addView(smallText);

		TextView arrow = new TextView(context);
		arrow.setText(" >");
		arrow.setTextColor(0xffcccccc);
		arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addView(arrow);
	}

	public void setSmall(String text) {
		smallText.setText(text);
	}

	/** colorRes is a colour resource id. */
	public void setSmallColor(int colorRes) {
		// A colour value passed here instead of a resource id makes getColor throw
		// Resources.NotFoundException.
		smallText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
	}
}
