package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that shows all its rows (no scrolling of its own), for use inside a scrolling parent. */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The list's height becomes the sum of all its rows, so the scrolling parent moves them.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height makes the list measure every row; the top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/** With setFooterDividersEnabled, the pair Kotlin callers use as isFooterDividersEnabled. */
	public boolean isFooterDividersEnabled() {
		return areFooterDividersEnabled();
	}

	/**
	 * This is the header counterpart of isFooterDividersEnabled.
	 */
	public boolean isHeaderDividersEnabled() {
		return areHeaderDividersEnabled();
	}
}
