/*
 * A ViewPager that never intercepts touch events, so swipes that start over a child are left to
 * that child. Its one-argument setCurrentItem jumps to the page without a scroll animation.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoAnimationViewPager extends ViewPager {

	public NoAnimationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoAnimationViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
}
