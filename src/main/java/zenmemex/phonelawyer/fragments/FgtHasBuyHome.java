/*
 * Shows the user's purchased content as four tabs (book, papers, column, master plate), each tied
 * to a ViewPager page that holds one child fragment. initWidget creates the child fragments,
 * builds the tabs with the opening index from the "position" argument, and then calls setupPager,
 * which binds the pages and links tab selection and page swipes in both directions. A
 * CartCountReceiver keeps the cart badge in step with "broadcast_action_update_cart_count"
 * broadcasts. Tab switches requested through setPostion are deferred through pendingSwitch while
 * the user is not logged in or before onResume has run, and the next onResume applies currentIndex
 * through selectTab.
 */
package zenmemex.phonelawyer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.home.ArticleTemplateFragment;
import app.home.BaseFragment2;
import app.home.PaperListFragment;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *
 * 已购页
 *
 */
@Deprecated
public class FgtHasBuyHome extends BaseFragment2 {

    /**
     * Log tag used by every KJLoger call in this class.
     */
    public final String TAG = "--"+FgtHasBuyHome.class.getName()+"--";

    public TabLayout tabLayout;
    @BindView(id = R.id.has_buy_home_viewPageId)
    public ViewPager viewPager;

    @BindView(click = true, id = R.id.head_title_view_shop_cart_countId)
    public TextView cartCountView;

    public final String[] fragmentClasses = new String[] { FgtHasBuy.class.getName(), PaperListFragment.class.getName(), FgtHasBuyColumn.class.getName()};
    /**
     * Index of the tab and page to show, in tab order 0..3; it is set from the "position" argument
     * or by setPostion, and written out in onSaveInstanceState.
     */
    public int currentIndex = 0;      // 默认选择第一个


    @BindView(id = R.id.shadowId)
    public View shadowView;
    @BindView(id = R.id.fmLayId)
    public View fmLayout;

    public View rootView;

    /**
     * Registered in initWidget and unregistered in onDestroyView when non-null.
     */
    public CartCountReceiver cartReceiver;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_has_buy_home, container, false);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        rootView = parentView;
        adapterStateBar(rootView);
        rootView.findViewById(R.id.second_main_head_relayId).setVisibility(View.INVISIBLE);

        // The receiver reads the "cart" int extra from this action and redraws the badge.
        IntentFilter cartIntentFilter = new IntentFilter();
        cartIntentFilter.addAction("broadcast_action_update_cart_count");
        cartReceiver = new CartCountReceiver();
        registerBroadCast(cartReceiver, cartIntentFilter);

        fmLayout.setVisibility(View.GONE);
        changeText("已购");
        // Seeds the badge from the stored count so it is correct before any broadcast arrives.
        MyUtil.resetTextStyle(cartCountView, AppConstants.cartCount);
        // Each page fragment is created only when null, so a later initWidget call on the same
        // instance reuses the existing pages.
        if(bookFragment == null) {
            bookFragment = new FgtHasBuy();
        }

        if(paperFragment == null) {
            paperFragment = new PaperListFragment();
        }

        if(columnFragment == null) {
            columnFragment = new FgtHasBuyColumn();
        }

        if(masterFragment == null) {
            masterFragment = new ArticleTemplateFragment();
        }

        // Without arguments currentIndex keeps its value (0 by default); "position" defaults to 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            currentIndex = arguments.getInt("position",0);
        }


        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayoutId);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dip2px(getActivity(),2));
        // A tab is added as selected only when its index equals currentIndex, e.g. position 2
        // marks the column tab.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.name_book), currentIndex==0?true:false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.name_papers), currentIndex==1?true:false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.name_speceil_column), currentIndex==2?true:false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.name_master_plate), currentIndex==3?true:false);
        // Posting delays the indicator padding until after the tab views have been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                MyUtil.setTabIndicatorPadding(tabLayout, getActivity(), 60, 60);
            }
        });
        // Must run after the tabs are added, because setupPager attaches listeners to tabLayout
        // and selects pages by tab index.
        setupPager();
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        // On account loss the badge is reset to zero instead of using the last broadcast count.
        MyUtil.resetTextStyle(cartCountView, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJLoger.log(TAG, "onCreate");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(cartReceiver != null) {
            getActivity().unregisterReceiver(cartReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public boolean resumed = false;
    @Override
    public void onResume() {
        super.onResume();
        KJLoger.log(TAG,"onResume（）执行了");
        // Nothing in this class sets the flag back to false, so after the first resume setPostion
        // switches immediately.
        resumed = true;
        // Applies a switch that setPostion deferred, using the latest stored currentIndex.
        if (pendingSwitch){
            pendingSwitch = false;
            selectTab(this.currentIndex);
        }
    }

    public final String SAVED_INDEX = "SAVED_INDEX";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        KJLoger.log(TAG, " onSaveInstanceState currentPosition =" +this.currentIndex);
        outState.putInt(SAVED_INDEX, currentIndex);
    }


    /**
     * Page fragments in tab order; setupPager adds them in this same order, so pager position n
     * matches tab n.
     */
    public FgtHasBuy bookFragment = null;
    public PaperListFragment paperFragment = null;
    public FgtHasBuyColumn columnFragment = null;
    public ArticleTemplateFragment masterFragment = null;

    /**
     * 初始化ViewPager
     */
    public final void setupPager() {
        List<Fragment> fragments = new ArrayList<>();
        if(bookFragment!=null) {
            fragments.add(bookFragment);
        }
        if(paperFragment != null) {
            fragments.add(paperFragment);
        }
        if(columnFragment != null) {
            fragments.add(columnFragment);
        }
        if(masterFragment != null) {
            fragments.add(masterFragment);
        }

        CatalogAdapter adapter = new CatalogAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count (4), every page stays alive while the others are
        // shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Page swipes move the tab indicator, and the listener below turns tab taps into page
        // changes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // default item
        if(this.currentIndex>0 && viewPager.getCurrentItem()!=this.currentIndex) {
            if(this.currentIndex<fragments.size()) {
                viewPager.setCurrentItem(this.currentIndex);
            }

        }
    }

    /**
     * Moves the pager and then selects the tab only if it is not already selected; switchTo must
     * be a valid tab index because the result of getTabAt is dereferenced.
     */
    public final void selectTab(int switchTo) {
        viewPager.setCurrentItem(switchTo);
        if (tabLayout!=null && !tabLayout.getTabAt(switchTo).isSelected()){
            tabLayout.getTabAt(switchTo).select();
        }
    }

    public boolean pendingSwitch = false;
    public void setPostion(int subPosition) {

        KJLoger.log(TAG, "setPostion执行了  childPosition=" + subPosition+"  canChange=" + resumed);

        // The index is stored before the checks, so a deferred switch later uses this value.
        this.currentIndex = subPosition;
        if (!isLogin()){
            pendingSwitch = true;
            KJLoger.log(TAG,"未登录，不切换二级");
            return;
        }

        if (!resumed){
            KJLoger.log(TAG, "FgtHasBuyHome未初始化完成，不能切换二级");
            pendingSwitch = true;
            return;
        }

        selectTab(this.currentIndex);
    }

    public class CartCountReceiver extends BroadcastReceiver {

        private CartCountReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("broadcast_action_update_cart_count")) {
                // A missing "cart" extra is shown as 0.
                int count = intent.getIntExtra("cart", 0);
                MyUtil.resetTextStyle(cartCountView, count);
            }
        }
    }

}
