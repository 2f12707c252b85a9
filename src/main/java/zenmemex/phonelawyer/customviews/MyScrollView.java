/*
 * A ScrollView that passes its vertical offset to a ScrollListener only after the offset has moved
 * more than threshold pixels since the last report. Smaller movements produce no callback, and the
 * flag passed with each call is false.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import listener.ScrollListener;

/**
 * 自定义滚动监听
 * 
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 判断是否滚动的阈值
	 */
	public int threshold = 5;
	
	/**
	 * This is the last offset sent to the listener and starts at 0. With threshold 5, the first
	 * report fires once the offset passes 5, so at 6 and not at 5.
	 */
	public int lastScrollY;
	
	public ScrollListener scrollListener;
	
	public void setScrollListenerWithThreshold(ScrollListener scrollListener , int threshold){
		this.scrollListener = scrollListener;
		this.threshold  = threshold;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			if (Math.abs(lastScrollY - t) > threshold) {
				scrollListener.onScroll(t, false);
				lastScrollY = t;
			}
		}
	}
	
	public void setScrolListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
	}
}
