/*
 * A ViewPager whose swiping can be turned off with setNoScroll(true). Both touch handlers then
 * return false, so the pager neither takes touches from its children nor drags pages, while
 * setCurrentItem still changes pages from code.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
	
	public boolean noScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(Context context) {
		super(context);
	}
	/**
	 * 禁止viewpager滑动
	 * @param noScroll
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		// The one-argument form jumps straight to the page with no animation. Use the two-argument
		// form to animate.
		super.setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	//重写触摸事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	//重写触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ev.getAction();
		if (noScroll) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
