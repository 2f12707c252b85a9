/*
 * Builds a one-row section header in code, with no layout file: a bold name, a grey note that
 * stretches across the middle, and a more control at the right that starts hidden. The more
 * control becomes visible when a non-null click listener reaches it, either through setMoreClick
 * or through setOnClickListener on its text or icon looked up by id, and a null listener hides it
 * again. All sizes are given in dp and turned into pixels by dp() with the display density.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenmemex.phonelawyer.R;

/**
 * A section header: the section's name (android:text in the layout, or setMain), a small note
 * beside it, and on the right a "查看更多" control (main_cha_kan_geng_duoId, holding the text
 * chakangengduoId and the hidden icon changeImgId), shown once a click is set on it.
 */
public class CellHead extends LinearLayout {
	private final TextView mainText;
	private final TextView smallText;
	private final LinearLayout moreLayout;

	public CellHead(Context context) {
		this(context, null);
	}

	public CellHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// At density 2.75, dp(15) is 41 px because dp() truncates 41.25.
		int pad = dp(15);
		setPadding(pad, dp(4), pad, dp(4));

		mainText = new TextView(context);
		mainText.setTextColor(0xff333333);
		mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mainText.setTypeface(Typeface.DEFAULT_BOLD);
		// Reads android:text from the layout attributes; with no such attribute, or with attrs
		// null from the one-argument constructor, getText returns null and the name starts empty.
		// The TypedArray must be recycled once read.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
		mainText.setText(a.getText(0));
		a.recycle();
		addView(mainText);

		smallText = new TextView(context);
		smallText.setTextColor(0xff999999);
		smallText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		smallText.setPadding(dp(8), 0, 0, 0);
		// Width 0 with weight 1 gives the note all the space left over, which pushes the more
		// control to the right edge.
		LayoutParams smallParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(smallText, smallParams);

		moreLayout = new LinearLayout(context);
		moreLayout.setId(R.id.main_cha_kan_geng_duoId);
		moreLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Stays hidden until showMore receives a non-null listener.
		moreLayout.setVisibility(View.GONE);
		moreLayout.setMinimumHeight(dp(40));
		moreLayout.setPadding(dp(8), 0, 0, 0);
		// Overrides setOnClickListener so a caller that finds this icon by changeImgId and sets a
		// click also reveals the surrounding more control; the icon itself stays GONE unless made
		// visible separately.
		ImageView changeImg = new ImageView(context) {
			@Override
			public void setOnClickListener(OnClickListener listener) {
				super.setOnClickListener(listener);
				showMore(listener);
			}
		};
		changeImg.setId(R.id.changeImgId);
		changeImg.setImageResource(android.R.drawable.ic_popup_sync);
		changeImg.setVisibility(View.GONE);
		changeImg.setPadding(dp(12), dp(12), dp(12), dp(12));
		moreLayout.addView(changeImg, new LayoutParams(dp(40), dp(40)));
		// Same override as the icon, so a click set on chakangengduoId also shows the more
		// control.
		TextView moreText = new TextView(context) {
			@Override
			public void setOnClickListener(OnClickListener listener) {
				super.setOnClickListener(listener);
				showMore(listener);
			}
		};
		moreText.setId(R.id.chakangengduoId);
		moreText.setText("查看更多");
		moreText.setTextColor(0xff999999);
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		moreText.setPadding(dp(4), 0, 0, 0);
		moreText.setMinHeight(dp(40));
		moreText.setGravity(Gravity.CENTER_VERTICAL);
		moreLayout.addView(moreText);
		addView(moreLayout);
	}

	/**
	 * Multiplies by the display density and truncates toward zero.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	public void setMain(String text) {
		mainText.setText(text);
	}

	public void setSmall(String text) {
		smallText.setText(text);
	}

	/**
	 * The listener goes on the whole more control; passing null both clears it and hides the
	 * control.
	 */
	public void setMoreClick(OnClickListener listener) {
		moreLayout.setOnClickListener(listener);
		showMore(listener);
	}

	/** The more control shows where a click is set on it or on its text or icon. */
	private void showMore(OnClickListener listener) {
		moreLayout.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}
}
