/*
 * Shows the discovery screen: a TabLayout with two tabs, info and series, kept in step with a
 * ViewPager holding an FgtSearchInfoNew and a BookListFragment. initWidget registers a broadcast
 * receiver, reads the starting tab from the arguments, creates both children and calls
 * setupViewPager, which links tab and page selection both ways through currentPosition. The
 * receiver updates the cart badge, hides or shows the header for full and small screen, and passes
 * collection changes to the children; onDestroy unregisters it. Header search clicks open
 * ActSearch with a source code chosen from the current tab.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConstants;

import app.home.BaseFragment2;
import app.home.BookListFragment;

import com.google.android.material.tabs.TabLayout;

import event.ClickEvent;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActSearch;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.fragments.search.FgtSearchInfoNew;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 发现
 */
public class FgtFind extends BaseFragment2 {

    @BindView(id = R.id.fmLayId)
    public View fmLayout;
    @BindView(id = R.id.tablayout)
    public TabLayout tabLayout;
    @BindView(id = R.id.content_viewPagerId)
    public ViewPager contentPager;
    // contentPager 页面
    public BookListFragment seriesFragment;
    /**
     * Both children are created in initWidget only if still null, and their order in
     * setupViewPager makes page 0 the info page and page 1 the series page, matching the tab
     * order.
     */
    public FgtSearchInfoNew infoFragment;

    @BindView(id = R.id.second_main_head_relayId, click = true)
    public View headLayout;
    public final String logTag = "--" + FgtFind.class.getName() + "--";

    @BindView(id = R.id.head_title_parentLayId)
    public View headTitleLayout;
    @BindView(id = R.id.head_title_view_shop_cart_countId, click = true)
    public TextView cartCountView;
    /**
     * 查找
     */
    @BindView(id = R.id.head_main_search_icon, click = true)
    public ImageView headSearchIcon;

    /**
     * 当前页位置
     */
    public int currentPosition = 0;
    /**
     * activtity暂时被回收，获取FgtFind的当前位置
     */
    public final String savedIndexKey = "SAVED_INDEX";

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_find, container, false);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        adapterStateBar(parentView);
        KJLoger.log(logTag, "initWidget");
        // Registered on each initWidget call and released in onDestroy; these four actions are
        // exactly the ones FindBroadcastReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_update_cart_count");
        filter.addAction("BC_SMALL_SCREEN");// 小屏幕模式
        filter.addAction("BC_REFRESH_COLLECTION");
        filter.addAction("BC_FULL_SCREEN");
        broadcastReceiver = new FindBroadcastReceiver();
        registerBroadCast(broadcastReceiver, filter);
        MyUtil.setBadgeCount(cartCountView, AppConstants.cartCount);
        // A position argument overrides any earlier currentPosition, including one stored by
        // selectTabAndTrack before the view existed; arguments without that key reset it to 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 接收跳转而来的位置信息
            currentPosition = bundle.getInt("position", 0);
        }
        if (fmLayout != null)
            fmLayout.setVisibility(View.GONE);
        if (infoFragment == null)
            infoFragment = new FgtSearchInfoNew();
        if (seriesFragment == null)
            seriesFragment = new BookListFragment();
        tabLayout.setVisibility(View.VISIBLE);
        // Posted so the indicator padding is applied on a later UI-thread pass, after the two tabs
        // added below already exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                MyUtil.setTabIndicatorPadding(tabLayout, getActivity(), 37, 37);
            }
        });
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dip2px(getActivity(), 2f));
        // The second addTab argument preselects the tab matching currentPosition, so position 1
        // starts with the series tab selected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.name_info), currentPosition == 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.name_series), currentPosition == 1);
        Bundle args = new Bundle();
        args.putBoolean("isMain", true);
        // Arguments are set only while the fragment is not yet added, since an attached fragment
        // may reject setArguments.
        if (!infoFragment.isAdded())
            infoFragment.setArguments(args);
        setupViewPager();
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        // Losing the account resets the cart badge to zero.
        MyUtil.setBadgeCount(cartCountView, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        // Children are refreshed only for request 400 answered with result 401; any other result
        // is only logged.
        if (requestCode == 400 && resultCode == 401) {
            refreshChildFragments();
        }

    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // After login both children refresh their lists, and the info page is also told to refresh
        // itself.
        refreshChildFragments();
        if (infoFragment != null)
            infoFragment.refresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJLoger.log(logTag, "onCreate");
        getFragmentManager();
    }

    public final void setupViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        if (infoFragment != null)
            fragmentList.add(infoFragment);
        if (seriesFragment != null)
            fragmentList.add(seriesFragment);
        CatalogAdapter pagerAdapter = new CatalogAdapter(getChildFragmentManager(), fragmentList);
        contentPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so with two pages both stay alive and keep
        // their state while switching.
        contentPager.setOffscreenPageLimit(fragmentList.size());

        // ViewPager切换监听事件
        contentPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Swipes move the tab through the page listener above, and tab selection moves the page
        // here, recording currentPosition so widgetClick and onSaveInstanceState see the current
        // tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPosition = tab.getPosition();
                contentPager.setCurrentItem(currentPosition, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Page 0 is already the pager's default, so only a later, in-range position is applied; an
        // index past the last page is ignored.
        if (currentPosition > 0 && contentPager.getCurrentItem() != currentPosition && currentPosition < fragmentList.size())
            // 指定viewPager位置
            contentPager.setCurrentItem(currentPosition);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.head_main_search_icon:
            case R.id.second_main_head_relayId:
                int from;
                // The search source depends on the tab: the series tab (1) or position 2 sends
                // from 6, anything else sends 4, and mainFrom is 240 for every search from this
                // screen.
                switch (currentPosition) {
                    case 1:
                    case 2:
                        from = 6;
                        break;
                    default:
                        from = 4;
                        break;

                }
                Intent intent = new Intent(getActivity(), ActSearch.class);
                intent.putExtra("from", from);
                intent.putExtra("mainFrom", 240);// 240fgt find
                startActivity(intent);
                break;
        }
    }

    public final void selectTabAndTrack(int position, Bundle bundle) {
        // Before the pager exists only the position is recorded, for setupViewPager to apply once
        // the view is built.
        if (contentPager == null) {
            currentPosition = position;
            return;
        }
        contentPager.setCurrentItem(position);
        // The tab is selected only when it is not already, so its listener does not fire again for
        // the page just set.
        if (tabLayout != null && !tabLayout.getTabAt(position).isSelected()) {
            tabLayout.getTabAt(position).select();
        }
        int trackType = 0;
        // Each position maps to a tracking type, 0 to 4 and 1 or 2 to 6, while any other position
        // leaves 0; the click is reported with MyUtil.getTypeName of that type.
        switch (position) {
            case 0:
                trackType = 4;
                break;
            case 1:
                // Switching to the series tab pauses the music player only when
                // MyUtil.shouldPauseFmAudio allows it, the player is not on a column page and it
                // is currently playing.
                if (MyUtil.shouldPauseFmAudio(getActivity())) {
                    if (!MusicPlayer.getInstance().isInColumnPage()) {
                        if (MusicPlayer.getInstance().isPlaying())
                            MusicPlayer.getInstance().pausePlayback();
                    }
                }
                trackType = 6;
                break;
            case 2:
                trackType = 6;
                break;

        }
        SaEventTracker.trackButtonClick(new ClickEvent("发现", "", "栏目按钮", MyUtil.getTypeName(trackType)));
    }

    public void selectTabIndex(int index) {
        selectTabAndTrack(index, null);
    }

    public final void refreshChildFragments() {
        // Either child may be null and is then skipped.
        if (infoFragment != null)
            infoFragment.notifyAdapterChanged();
        if (seriesFragment != null)
            seriesFragment.refreshList();
    }

    public FindBroadcastReceiver broadcastReceiver;

    public class FindBroadcastReceiver extends BroadcastReceiver {

        /**
         * The private constructor keeps creation inside FgtFind, where initWidget makes the
         * instance that gets registered.
         */
        private FindBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared one by one; a missing cart extra sets the badge to 0.
            if (intent.getAction().equals("broadcast_action_update_cart_count")) {// 更改购物车数目
                int count = intent.getIntExtra("cart", 0);
                MyUtil.setBadgeCount(cartCountView, count);
            } else if (intent.getAction().equals("BC_FULL_SCREEN")) {
                // Full screen hides the header title and small screen shows it again.
                MyUtil.setVisibilityIfChanged(headTitleLayout, View.GONE);
            } else if (intent.getAction().equals("BC_SMALL_SCREEN")) {
                MyUtil.setVisibilityIfChanged(headTitleLayout, View.VISIBLE);
            } else if (intent.getAction().equals("BC_REFRESH_COLLECTION")) {// 更新收藏
                KJLoger.log(logTag, "收到更新收藏的广播");
                // The change is first given to the info page with its id and the house flag, which
                // defaults to false, and then both children refresh.
                String id = intent.getStringExtra("id");
                boolean addHouse = intent.getBooleanExtra("house", false);
                if (infoFragment != null)
                    infoFragment.updateMaterialHouse(id, addHouse);
                refreshChildFragments();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        KJLoger.log(logTag, " onSaveInstanceState currentPosition =" + currentPosition);
        outState.putInt(savedIndexKey, currentPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity the receiver created in initWidget; nothing is
        // unregistered when initWidget never ran and the receiver is still null.
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }
}
