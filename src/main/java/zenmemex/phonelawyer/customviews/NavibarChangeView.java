/*
 * A RelativeLayout that calls an optional OnChangeListener at the end of every measure pass, after
 * its own and its children's sizes are set. Because measuring can run several times per layout,
 * the callback can repeat without any size change.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NavibarChangeView extends RelativeLayout {

	public OnChangeListener listener;

	public NavibarChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavibarChangeView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		OnChangeListener listener = this.listener;
		if (listener != null) {
			listener.onChange();
		}
	}

	public void setOnchange(OnChangeListener listener) {
		this.listener = listener;
	}

	public interface OnChangeListener {
		public void onChange();
	}
}
