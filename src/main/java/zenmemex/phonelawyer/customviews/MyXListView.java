/*
 * An XListView that measures itself to the full height its rows need. The height spec becomes
 * AT_MOST with size Integer.MAX_VALUE >> 2, shifted so the value fits the 30 bits MeasureSpec
 * keeps for size.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import zenmemex.phonelawyer.xlistview.XListView;

public class MyXListView extends XListView {

	public MyXListView(Context context) {
		super(context);
	}

	public MyXListView(Context context, AttributeSet inflrAttributeSet) {
		super(context, inflrAttributeSet);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						View.MeasureSpec.AT_MOST));
	}
}
