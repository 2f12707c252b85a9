/*
 * Inflates the no_intenet_view layout in every constructor and adds it as a child of this
 * RelativeLayout.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import zenmemex.phonelawyer.R;

public class NoIntenetView extends RelativeLayout {

	public NoIntenetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NoIntenetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NoIntenetView(Context context) {
		super(context);
		initView(context);
	}

	public final void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Because the root is null, the layout params on the inflated root are dropped, and
		// addView gives the child default RelativeLayout params instead.
		addView(inflater.inflate(R.layout.no_intenet_view, null));
	}
}
