// Replacement for the MZBannerView fork (not served by any registry): a ViewPager banner with page holders, dot indicator, looping and auto-play.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.ui.render.ItemRenderer;
import app.ui.render.ViewHolderFactory;

public class MZBannerView extends RelativeLayout {
    /** A looping banner repeats its pages this many times each way. */
    private static final int LOOP_TIMES = 500;

    private final ViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> data = new ArrayList<>();
    private final List<ImageView> indicators = new ArrayList<>();
    private PageMaker maker;
    private BannerPageClickListener clickListener;
    private boolean canLoop;
    private boolean playing;
    private int delayedTime = 3000;
    private int indicatorNormalRes;
    private int indicatorSelectedRes;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!playing || data.size() < 2) return;
            int item = viewPager.getCurrentItem() + 1;
            if (item >= viewPager.getAdapter().getCount()) item = canLoop ? firstItem() : 0;
            viewPager.setCurrentItem(item, true);
            handler.postDelayed(this, delayedTime);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // No XML attributes are read in this stub, unlike MZBannerView, which takes its loop and
        // indicator settings from them.
        super(context, attrs, defStyleAttr);
        canLoop = loops();
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorContainer, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    /** Whether this kind of banner loops by default. */
    boolean loops() {
        return true;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPages(List<?> pages, final MZHolderCreator creator) {
        setPages(pages, new PageMaker() {
            @Override
            public Page make() {
                final MZViewHolder holder = creator.createViewHolder();
                return new Page() {
                    public View create(Context c) {
                        return holder.createView(c);
                    }

                    @SuppressWarnings("unchecked")
                    public void bind(Context c, int position, Object item) {
                        holder.onBind(c, position, item);
                    }
                };
            }
        });
    }

    public void setPages(List<?> pages, final ViewHolderFactory factory) {
        setPages(pages, new PageMaker() {
            @Override
            public Page make() {
                final ItemRenderer holder = factory.createHolder();
                return new Page() {
                    public View create(Context c) {
                        return holder.createView(c);
                    }

                    @SuppressWarnings("unchecked")
                    public void bind(Context c, int position, Object item) {
                        holder.bindItem(c, position, item);
                    }
                };
            }
        });
    }

    private void setPages(List<?> pages, PageMaker maker) {
        this.maker = maker;
        data.clear();
        if (pages != null) data.addAll(pages);
        viewPager.setAdapter(new Adapter());
        viewPager.setCurrentItem(firstItem(), false);
        buildIndicators();
    }

    /** Starts auto-play. */
    public void start() {
        pause();
        playing = true;
        handler.postDelayed(next, delayedTime);
    }

    /** Stops auto-play. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(next);
    }

    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (maker != null) {
            viewPager.setAdapter(new Adapter());
            viewPager.setCurrentItem(firstItem(), false);
        }
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        clickListener = listener;
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Dot images: the first for other pages, the second for the current page. */
    public void setIndicatorRes(int normalRes, int selectedRes) {
        indicatorNormalRes = normalRes;
        indicatorSelectedRes = selectedRes;
        buildIndicators();
    }

    public void setIndicatorPadding(int left, int top, int right, int bottom) {
        indicatorContainer.setPadding(left, top, right, bottom);
    }

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    private int firstItem() {
        return looping() ? data.size() * LOOP_TIMES : 0;
    }

    private void buildIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        if (indicatorNormalRes == 0 && indicatorSelectedRes == 0) return;
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            int gap = (int) (3 * getResources().getDisplayMetrics().density);
            dot.setPadding(gap, 0, gap, 0);
            indicatorContainer.addView(dot);
            indicators.add(dot);
        }
        updateIndicators();
    }

    private void updateIndicators() {
        if (data.isEmpty()) return;
        int current = viewPager.getCurrentItem() % data.size();
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(i == current ? indicatorSelectedRes : indicatorNormalRes);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private interface Page {
        View create(Context c);

        void bind(Context c, int position, Object item);
    }

    private interface PageMaker {
        Page make();
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return looping() ? data.size() * LOOP_TIMES * 2 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = position % data.size();
            Page page = maker.make();
            View view = page.create(container.getContext());
            page.bind(container.getContext(), real, data.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onPageClick(v, real);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
