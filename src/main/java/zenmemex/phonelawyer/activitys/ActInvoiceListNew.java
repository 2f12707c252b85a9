/*
 * Shows two InvoiceItemFragment pages in a ViewPager, each with a left or right tab layout above
 * it. initWidget builds the tabs, styles them, creates the fragment for currentIndex, makes sure
 * the second fragment exists and then passes both to the pager adapter. Tapping a tab records
 * currentIndex, moves the pager and restyles every tab.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.home.BaseFragment2;
import app.home.ColumnPagerAdapter;
import app.home.InvoiceItemFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;

/**
 * 新版的开具发票页，分两个标签页。
 */
public class ActInvoiceListNew extends SecondBaseSwipBackActivity {


    public final String logTag =  "--ActInvoiceList--";
    @BindView(click = true, id = R.id.invoice_history)
    public View invoiceHistoryView;
    @BindView(id = R.id.viewPageId)
    public ViewPager viewPager;

    public InvoiceItemFragment firstFragment;
    public InvoiceItemFragment secondFragment;

    public int currentIndex;
    public List<RelativeLayout> tabLayouts = new ArrayList<>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_invoice_list_new);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.invoice_history:
                startActivity(new Intent(getActivity(), ActInvoiceHistory.class));
                break;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("开具发票");
        initTabs();
        selectTab(currentIndex);
        // selectTab creates only the fragment at currentIndex, which is 0 at start, so this
        // creates the right tab's fragment before the adapter takes both.
        ensureFragment(1);
        viewPager.setAdapter(new ColumnPagerAdapter(getSupportFragmentManager(), Arrays.<BaseFragment2>asList(firstFragment, secondFragment)));
    }

    public final void initTabs() {
        tabLayouts.add((RelativeLayout) findViewById(R.id.left));
        tabLayouts.add((RelativeLayout) findViewById(R.id.right));
        for (int i = 0; i < tabLayouts.size(); i++) {
            // The index is copied into a final for the listener. 0 is the left tab and 1 the
            // right, matching the pager's page order.
            final int position = i;
            tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = position;
                    viewPager.setCurrentItem(position);
                    selectTab(position);
                }
            });
        }
    }

    public final void selectTab(int position) {
        if (tabLayouts == null) {
            return;
        }
        // Needs initTabs to have run: position must index a tab, and on an empty list get throws
        // IndexOutOfBoundsException.
        RelativeLayout selLayout = tabLayouts.get(position);
        for (RelativeLayout layout : tabLayouts) {
            styleTab(layout, selLayout == layout);
        }
        ensureFragment(position);
    }

    /**
     * Each fragment is created once, before the pager gets them; newInstance gets 1 for the left tab
     * and 2 for the right.
     */
    public final void ensureFragment(int position) {
        switch (position) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = InvoiceItemFragment.newInstance(1);
                }
                break;
            case 1:
                if (secondFragment == null) {
                    secondFragment = InvoiceItemFragment.newInstance(2);
                }
                break;
        }
    }

    public final void styleTab(RelativeLayout layout, boolean selected) {
        // Text children switch color and weight. Image children are visible only on the selected
        // tab and INVISIBLE otherwise, so they keep their space and the layout does not shift.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                MyUtil.setTextColorRes(getActivity(),textView, selected ? R.color.color_e6b977 : R.color.color_997640);
                textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            } else if (view instanceof ImageView) {
                MyUtil.setVisibilityIfChanged(view, selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public final Bundle createStateBundle(int state) {
        // Puts the given value under the key "state" in a new Bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        return bundle;
    }

}
