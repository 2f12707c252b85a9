/*
 * Shows an endlessly scrolling image banner with a row of page dots and optional timed
 * auto-advance. setData builds one dot ImageView and one Glide-loaded page ImageView per image
 * address. PosterPagerAdapter reports a huge page count and maps each page index to a view by that
 * index modulo the image count, while PageChangeListener recolors the dots and records
 * curPosition. When auto-scroll is started, run sleeps on a background thread and posts to
 * handler, whose rightScroll advances the pager on the handler's thread. clearMemory stops that
 * loop and drops every reference, after which the scroll methods do nothing.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import listener.BannerListener;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 广告轮播条---这个控件用来显示首页的轮播广告
 */

public class CustomPosterView extends FrameLayout implements Runnable {
	private BannerListener clickListener = null;
	private ViewPager viewPage = null;
	public PosterPagerAdapter adapter = null;
	/**
	 * Page views in image order; the constructor's adapter holds this same list object, so an
	 * in-place clear and refill changes what newly built pages show.
	 */
	private List<View> views = null;
	/**
	 * Dot indicators, index-aligned with views and imgDrawableList.
	 */
	private List<ImageView> imgs = new ArrayList<ImageView>();
	private PageChangeListener listener = null;
	private LinearLayout layoutShowPoint = null;// 用来显示点
	private List<String> imgDrawableList = new ArrayList<String>();
	/**
	 * When false, setData hides the dot row and the auto-scroll loop in run stops.
	 */
	private boolean isPointOut = true;
	private boolean isShow = true;
	private boolean isScroll = true;
	private int sleepTime = 1;
	/**
	 * Last selected pager index, kept by onPageSelected and stepped by leftScroll and rightScroll.
	 */
	private int curPosition = 0;
	/**
	 * Set by getCount to the adapter's page count, which is Integer.MAX_VALUE once views exists.
	 */
	private int maxPage = 0;
	private Context context;

	public CustomPosterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.custom_view, this, true);
		listener = new PageChangeListener();
		viewPage = findViewById(R.id.imageView1);
		views = new ArrayList<View>();
		layoutShowPoint = this.findViewById(R.id.viewGroup);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutShowPoint
				.getLayoutParams();
		// Lifts the dot row 20 px above the bottom; the cast requires the dot container's parent
		// in the layout to be a RelativeLayout.
		layoutParams.setMargins(0, 0, 0, 20);// 设置显示点的位置
		adapter = new PosterPagerAdapter(views);
		viewPage.setAdapter(adapter);
		viewPage.addOnPageChangeListener(listener);

	}

	public void clearBitmap() {

	}

	/**
	 * Empties the list shared with the adapter without calling notifyDataSetChanged.
	 */
	public void clearData() {
		if (views != null) {

			if (views.size() > 0) {
				views.clear();
			}
			KJLoger.log(TAG, "views.size = " + views.size());
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			curPosition = position;
			if (isPointOut && imgs != null) {// 说明需要显示指示点
				for (int i = 0; i < imgs.size(); i++) {
					// The dot at position % size gets the normal image and the rest the active
					// one, matching setData where dot 0 starts as normal; e.g. 3 images and page
					// 301 give 301 % 3 = 1. An empty imgs list skips the loop, so no division by
					// zero occurs.
					imgs.get(i).setBackgroundResource(
							position % imgs.size() != i ? R.mipmap.ic_home_advert_page_active
									: R.mipmap.ic_home_advert_page_normal);
				}
			}

		}
	}

	/**
	 * Stops auto-scroll before dropping references: clearing isRun and nulling thread both end
	 * run's loop, and nulling handler stops its posts.
	 */
	public void clearMemory() {
		if (thread != null) {
			isRun = false;
			thread.interrupt();
			thread = null;
		}
		clickListener = null;
		context = null;
		viewPage = null;
		adapter = null;
		if (views != null) {
			views.clear();
			views = null;
		}
		if (imgs != null) {
			imgs.clear();
			imgs = null;
		}
		listener = null;
		layoutShowPoint = null;
		imgDrawableList = null;
		handler = null;
	}

	public void leftScroll() {
		if (viewPage != null) {
			curPosition--;
			// Stepping left from index 1 or below wraps to maxPage instead of going negative.
			viewPage.setCurrentItem(curPosition <= 0 ? maxPage : curPosition);
		}
	}

	public void rightScroll() {
		if (viewPage != null) {
			curPosition++;
			// The check sends the pager back to page 0 once the counter reaches maxPage.
			viewPage.setCurrentItem(curPosition >= maxPage ? 0 : curPosition);
		}
	}

	// 图片自动轮播
	@Override
	public void run() {
		// Runs on the thread started by the six-argument setData; it exits when isRun is cleared,
		// when thread no longer points at this thread (clearMemory nulls it, or a later setData
		// replaces it), or when isPointOut is false.
		Thread mThread = Thread.currentThread();
		while (isRun && !mThread.interrupted() && mThread == thread
				&& isPointOut) {
			try {
				// sleepTime is in seconds; with the default 1 the banner advances about once a
				// second.
				Thread.sleep(sleepTime * 1000);
			} catch (InterruptedException e) {
				// An interrupt during sleep is passed on to whatever thread the field now holds,
				// and the message below is still sent once.
				Thread interruptThread = thread;
				if (interruptThread != null) {
					interruptThread.interrupt();
				}
			}
			if (handler != null) {
				// The message only wakes handler; its content is unused and handleMessage just
				// calls rightScroll.
				handler.sendMessage(Message.obtain(handler));
			}
		}
	}

	/**
	 * Cleared only by clearMemory; once false the run loop ends and nothing sets it back.
	 */
	private boolean isRun = true;

	// 设置当前页
	public void setCurrentPage(int count) {
		if (imgDrawableList != null) {
			// Offsets by 100 laps so the pager has room to swipe left; e.g. 4 images and count 2
			// select item 402, and 402 % 4 = 2 shows image 2.
			viewPage.setCurrentItem(count + imgDrawableList.size() * 100);
		}
	}

	/**
	 * The auto-scroll thread; run compares itself against this field on each pass.
	 */
	private Thread thread = null;

	public class PosterPagerAdapter extends PagerAdapter {
		public List<View> views;
		
		public PosterPagerAdapter(List<View> views) {
			this.views = views;
		}
		
		/**
		 * Number of upcoming getItemPosition calls that answer POSITION_NONE; notifyDataSetChanged
		 * sets it to getCount.
		 */
		public int pendingRefreshCount = 0;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With three images or fewer the same view also backs another live page; it stays
			// attached then.
			ViewPager pager = (ViewPager) container;
			// Scans the pages within the offscreen limit on either side of the current item, e.g.
			// 4 to 6 when the current item is 5 and the limit is 1.
			for (int i = pager.getCurrentItem() - pager.getOffscreenPageLimit(); i <= pager.getCurrentItem() + pager.getOffscreenPageLimit(); i++) {
				if (i != position && i >= 0 && views.size() > 0 && views.get(i % views.size()) == object) {
					return;
				}
			}
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			
			// A near-endless count lets the pager scroll forward indefinitely while
			// instantiateItem wraps by modulo; it also updates maxPage as a side effect.
			maxPage = views == null ? 0 : Integer.MAX_VALUE;
			return maxPage;
		}

		@Override
		public int getItemPosition(Object object) {
			
			// Each call consumes one pending refresh, so after a data change the attached pages
			// are dropped and rebuilt from the current views.
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The empty catch absorbs an empty list (modulo by zero) and a view still attached for
			// another page index.
			try {
				((ViewPager) container).addView(
						views.get(position % views.size()), 0);
			} catch (Exception e) {
			}
			// With no views, the page object is null.
			return views.size() > 0 ? views.get(position % views.size()) : null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}

		public void setData(List<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds this view, which is
	 * where rightScroll then runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			rightScroll();
		};
	};
	
	private String TAG = "--CustomPosterView--";

	/**
	 * 设置数据
	 * 
	 * @param drawAbles
	 *            显示的所有图片地址
	 */
	public void setData(List<String> drawAbles, boolean flag) {
		// An empty list leaves no dots and no pages.
		if (drawAbles == null) {
			return;
		}
		// flag true also recreates lists that clearMemory set to null; the lists are cleared again
		// below in either case.
		if (flag) {
			clearBitmap();
			if (imgDrawableList != null) {
				imgDrawableList.clear();
			} else {
				imgDrawableList = new ArrayList<String>();
			}
			if (layoutShowPoint != null) {
				layoutShowPoint.removeAllViews();
			}
		
			if (views != null) {
				views.clear();
			} else {
				views = new ArrayList<View>();
			}
			if (imgs != null) {
				imgs.clear();
			} else {
				imgs = new ArrayList<ImageView>();
			}
		}
	
		if (layoutShowPoint != null) {
			layoutShowPoint.removeAllViews();
		}
	
		if (views != null) {
			views.clear();
		}
		if (imgDrawableList != null) {
			imgDrawableList.clear();
			imgDrawableList.addAll(drawAbles);
			KJLoger.log(TAG, "广告个数：" + imgDrawableList.size());
		}
		if (imgs != null) {
			imgs.clear();
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Every dot shares this one params object: 5 px on each side and 8 dp below.
		layoutParams.setMargins(
				// 设置每个点之间的间距
				5, 0, 5, DensityUtils.dip2px(context, 8.0F));
		for (int i = 0; i < imgDrawableList.size(); i++) {
			// 滑动点设置
			final int position = i;
			ImageView imageView;
			imageView = new ImageView(context);
			// Only the unflagged path sets starting dot images; with flag true the dots stay blank
			// until onPageSelected runs.
			if (!flag)
				imageView
						.setBackgroundResource(i == 0 ? R.mipmap.ic_home_advert_page_normal
								: R.mipmap.ic_home_advert_page_active);// 设置第1个为默认选中
			imageView.setLayoutParams(layoutParams);
			imgs.add(imageView);
			layoutShowPoint.addView(imageView);
			// 轮播图片
			imageView = new ImageView(context);
			// Each page fills the screen width and the parent height, and FIT_XY stretches the
			// image to that box.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					DensityUtils.getScreenW(context), LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			com.bumptech.glide.Glide.with(context)
					.asBitmap()
					.load(imgDrawableList.get(i))
					.apply(MyUtil.getImageOptions(238))
					.into(imageView);
			// The listener is read now, so it must be set before this call; each click reports the
			// image's index in drawAbles.
			if (clickListener != null) {
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {

						clickListener.onBannerClick(position);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}
			views.add(imageView);

		}
		if (flag == true) {
			// First use builds an adapter over the current views list; later calls make the pager
			// rebuild its pages.
			if (adapter == null) {
				adapter = new PosterPagerAdapter(views);
				viewPage.setAdapter(adapter);
				viewPage.addOnPageChangeListener(listener);
			} else {
				adapter.notifyDataSetChanged();
			}
		
		} else {
			// size * 100 is a multiple of the count, so the pager lands on image 0 with room to
			// swipe back; e.g. 3 images give item 300.
			viewPage.setCurrentItem(imgDrawableList.size() * 100);
		}
	}
	
	/**
	 * 设置数据
	 * 
	 * @param drawAbles
	 *            显示的所有图片地址
	 */
	public void setData(List<String> drawAbles) {
		if (drawAbles == null) {
			return;
		}
		// Only the stored list and the page change; no image views or dots are rebuilt.
		imgDrawableList = new ArrayList<String>(drawAbles);
		// E.g. five addresses select item 500; the pages still come from the existing views.
		viewPage.setCurrentItem(drawAbles.size() * 100);
	}

	public void setMyOnClickListener(BannerListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 设置广告条目
	 * 
	 * @param drawAbles
	 *            广告条目数据
	 * @param listener
	 *            条目点击事件
	 * @param isPointOut
	 *            是否显示点
	 * @param isScroll
	 *            是否重新加载数据
	 */
	public void setData(List<String> drawAbles, BannerListener listener, boolean isPointOut, boolean isScroll) {
		// Set before building so the page click handlers get attached; isPointOut is stored first
		// so run sees it.
		setMyOnClickListener(listener);
		this.isPointOut = isPointOut;
		setData(drawAbles, isScroll);
		// With isPointOut false, run's loop condition also fails, so no auto-scroll happens.
		if (!isPointOut && layoutShowPoint != null) {
			layoutShowPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置广告条目
	 * 
	 * @param drawAbles
	 *            广告条目数据
	 * @param listener
	 *            条目点击事件
	 * @param isPointOut
	 *            是否显示点
	 * @param isScroll
	 *            是否重新加载数据，为true时已有轮播线程则不再新建
	 * @param sleepTime
	 *            滚动间隔时间
	 */
	public void setData(List<String> drawAbles, String[] strings, BannerListener listener, boolean isPointOut,
			int sleepTime, boolean isScroll) {
		setData(drawAbles, listener, isPointOut, isScroll);
		// With isScroll true an existing thread is kept along with its interval; with false a new
		// thread always replaces the field, and the old one exits at its next check because it no
		// longer matches thread.
		if (isScroll) {
			if (thread == null) {
				this.sleepTime = sleepTime;
				thread = new Thread(this);
				thread.start();
			}
		} else {
			this.sleepTime = sleepTime;
			thread = new Thread(this);
			thread.start();
		}
	}
}
