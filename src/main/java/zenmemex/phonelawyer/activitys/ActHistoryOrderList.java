/*
 * Shows a user's order history in four tabs: all, awaiting payment, completed and cancelled. Each
 * tab is an FgtOrder whose "state" argument, 0 to 3, comes from createStateArgs. A ViewPager and a
 * TabLayout follow each other in both directions. A goodsListId in the intent opens the
 * awaiting-payment tab and is passed only to that fragment. Fragments report changes through
 * onStateChanged, and the last value becomes the activity result on back. The static
 * showLoginDialog reuses one shared AlertDialog until onDestroy drops it.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.fragments.FgtOrder;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.sa.SAModel;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 历史订单
 */

public class ActHistoryOrderList extends SecondBaseSwipBackActivity implements FgtOrder.OrderStateListener {

    public List<Fragment> fragments;
    /**
     * Indexes 0 to 3 of these fragments match the tab positions and the state numbers used by
     * createStateArgs and refreshTabs.
     */
    public FgtOrder allFragment, waitPayFragment, completeFragment, cancelFragment;
    public String goodsId, goodsListId;
    /**
     * The last state reported by a fragment; 0 means nothing to report, so no result is set on
     * back.
     */
    public int resultFlag;
    public int currentTab = 0;
    /**
     * waitPayLeft becomes true the first time the user leaves the awaiting-payment tab, and
     * waitPayRefreshed makes the reload on return happen only once.
     */
    public boolean waitPayLeft, waitPayRefreshed;

    public String logTag = "--ActHistoryOrderList--";
    /**
     * One dialog is shared by all callers; it keeps the context it was first built with until
     * onDestroy clears it.
     */
    public static AlertDialog loginDialog;


    public static void showLoginDialog( final Context context, String title, int type,String positiveText) {
        try {
            // A login action is attached only when type is the account-lost string resource;
            // otherwise the positive button just closes the dialog.
            DialogInterface.OnClickListener onPositive = type == R.string.http_request_account_lose ? ( dialog, which) -> {
                ActLogin.loginWithModel((Activity)context,new SAModel(EntrancePageType.ORIGIN_LOGIN,"订单页面", ButtonName.LOGIN, 0, ""));
            } : null;
            if (loginDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(positiveText, onPositive)
                        .setNegativeButton("取消", null);
                loginDialog = builder.create();
            }
            // The button is set again on every call because the dialog is reused, so this call's
            // text and action replace the earlier ones.
            loginDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, onPositive);
            // The button view exists only once the dialog has been shown, so before that there is
            // nothing to update.
            if (loginDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(positiveText);
            }
            loginDialog.setTitle(title);
            // The message is the same whatever title is passed.
            loginDialog.setMessage("账号失效，请重新登录");
            loginDialog.setIcon(R.mipmap.ic_note);
            loginDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_mine_downlowd);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("历史订单");
        Intent intent = getIntent();
        if (intent != null) {
            goodsId = intent.getStringExtra("goodsId");
            goodsListId = intent.getStringExtra("goodsListId");
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.act_shop_detail_tabLayoutId);
        // The second addTab argument selects the tab: "all" when there is no goodsListId,
        // otherwise "awaiting payment".
        tabLayout.addTab(tabLayout.newTab().setText(R.string.history_all), TextUtils.isEmpty(goodsListId));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.history_wait_pay), !TextUtils.isEmpty(goodsListId));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.history_complete));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.history_cancel));
        MyUtil.adjustTabWidths(tabLayout, this,27.5f, 27.5f,0);
        fragments = new ArrayList<>();
        allFragment = new FgtOrder();
        waitPayFragment = new FgtOrder();
        completeFragment = new FgtOrder();
        cancelFragment = new FgtOrder();
        allFragment.setStateListener(this);
        waitPayFragment.setStateListener(this);
        cancelFragment.setStateListener(this);
        allFragment.setArguments(createStateArgs(0));
        waitPayFragment.setArguments(createStateArgs(1));
        completeFragment.setArguments(createStateArgs(2));
        cancelFragment.setArguments(createStateArgs(3));
        fragments.add(allFragment);
        fragments.add(waitPayFragment);
        fragments.add(completeFragment);
        fragments.add(cancelFragment);
        ViewPager viewPager = (ViewPager) findViewById(R.id.content_viewPagerId);
        viewPager.setAdapter(new CatalogAdapter(getSupportFragmentManager(), fragments));
        // Swiping pages moves the selected tab; the tab listener below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The pager is moved to match the tab already selected, and currentTab is set so that the
        // tab listener sees where the user started.
        if (!TextUtils.isEmpty(goodsListId)) {
            viewPager.setCurrentItem(1);
            currentTab = 1;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
                // Example: the user is on awaiting payment, goes to completed (waitPayLeft becomes
                // true), then comes back. That return reloads the fragment once; later returns do
                // not.
                if (currentTab == 1 && waitPayLeft && !waitPayRefreshed) {
                    waitPayRefreshed = true;
                    waitPayFragment.reload();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // currentTab still holds the tab being left here, because TabLayout reports the
                // unselected tab before the newly selected one.
                if (currentTab == 1 && !waitPayLeft) {
                    waitPayLeft = true;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                KJLoger.log("--history ", "onTabReselected");
            }
        });
    }

    @Override
    public void onStateChanged(int res) {
        // Each report overwrites the previous one, so only the latest state becomes the result.
        resultFlag = res;
    }

    /***
     * 创建每个订单状态界面的参数
     * 0:全部
     * 1:待支付
     * 2:已完成
     * 3.已取消
     */
    public final Bundle createStateArgs(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        // goodsId, when present, goes to every tab. goodsListId goes only to state 1, even if it
        // is null.
        if (goodsId != null) {
            bundle.putString("goodsId", goodsId);
        }
        if (state == 1) {
            bundle.putString("goodsListId", goodsListId);
        }
        return bundle;
    }

    public String getGoodsListId() {
        return goodsListId;
    }

    /**
     * Returns the newly stored value.
     */
    public String setGoodsListId(String goodsListId) {
        this.goodsListId = goodsListId;
        return this.goodsListId;
    }

    /**
     * Reloads the three tabs other than currentTab; a currentTab outside 0 to 3 reloads nothing.
     */
    public void refreshTabs() {
        switch (currentTab) {
            case 0:
                waitPayFragment.reload();
                completeFragment.reload();
                cancelFragment.reload();
                break;
            case 1:
                allFragment.reload();
                completeFragment.reload();
                cancelFragment.reload();
                break;
            case 2:
                allFragment.reload();
                waitPayFragment.reload();
                cancelFragment.reload();
                break;
            case 3:
                allFragment.reload();
                waitPayFragment.reload();
                completeFragment.reload();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The result is set only when a fragment reported a non-zero state; otherwise the default
        // result stays.
        if (resultFlag != 0) {
            KJLoger.log(logTag, "setResult--flag:" + resultFlag);
            setResult(resultFlag);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static dialog means the next showLoginDialog builds a new one with its
        // caller's context.
        if (loginDialog!=null){
            loginDialog = null;
        }
    }
}
