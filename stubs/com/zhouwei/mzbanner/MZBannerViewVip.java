// Replacement for the MZBannerView fork's MZBannerViewVip (not served by any registry): a banner of cards that does not loop, with side padding showing the next card.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MZBannerViewVip extends MZBannerView {

    public MZBannerViewVip(Context context) {
        super(context);
    }

    public MZBannerViewVip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean loops() {
        return false;
    }

    /** Page changes, with positions 0..n-1. */
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        getViewPager().addOnPageChangeListener(listener);
    }

    /** Left and right padding of the pages, so the neighbouring cards show at the sides. */
    public void z(int left, int right) {
        ViewPager pager = getViewPager();
        pager.setClipToPadding(false);
        pager.setPadding(left, pager.getPaddingTop(), right, pager.getPaddingBottom());
    }
}
