/*
 * Shows the user's gift cards in a ViewPager in one of three modes chosen by launch extras: normal
 * mode with exchange and discount pages under two tab headers, history mode with used and expired
 * pages and no bottom bar, or select mode with a single page built from a PayInfo. initWidget
 * reads the extras first, then setupPager builds the pages and tabs, and loadGiftCount fills the
 * tab titles from a server count request. Exchanging a card passes through a dialog into
 * onGiftChosen, which either opens a selection dialog or shows a result dialog. Confirming the
 * result either refreshes this screen, opens a book detail, or returns result code 300 to the
 * caller, and onActivityResult reacts to that code from a child history screen.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.dialog.AddGiftCardDialog;
import app.dialog.GiftCardResultDialog;
import app.dialog.UpdateGiftCardDialog;
import app.home.GiftCardFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 我的礼品卡／已选礼品卡
 */
public class ActGiftCardList extends BaseSwipBackActivity {

    @BindView(id = R.id.left_titleId)
    private TextView leftTitle;

    @BindView(id = R.id.right_titleId)
    private TextView rightTitle;

    @BindView(id = R.id.viewPageId)
    public ViewPager viewPager;

    @BindView(id = R.id.bottom)
    private View bottomLayout;

    @BindView(id = R.id.look_loose_card, click = true)
    private View lookLooseCardButton;

    @BindView(id = R.id.tips, click = true)
    private View tipsButton;

    @BindView(id = R.id.second_main_head_relayId, click = true)
    private View backButton;

    @BindView(click = true, id = R.id.act_exchange_gift_card_idClik)
    private View exchangeButton;

    /**
     * Each of the three dialogs is created on first use and then reused, so its listener is
     * attached only once.
     */
    private AddGiftCardDialog exchangeDialog;
    public UpdateGiftCardDialog giftSelectDialog;
    private GiftCardResultDialog resultDialog;
    /**
     * The two fragment fields are set only in normal mode and stay null in history and select
     * mode, which is why every refresh checks them for null.
     */
    private GiftCardFragment firstFragment;
    private GiftCardFragment secondFragment;

    /**
     * Tab headers in page order (left, then right), so a list index equals a pager index; the list
     * stays empty in select mode.
     */
    private List<RelativeLayout> tabLayouts = new ArrayList<>();
    private boolean history;
    private boolean select;
    private boolean couponBuy;

    /**
     * Gift passed most recently to onGiftChosen, read later when the result dialog is confirmed.
     */
    private GiftBean gift;

    /**
     * From the "position" extra; it is applied only if it names an existing page.
     */
    private int initialPosition;
    /**
     * Index of the highlighted tab, updated by tab clicks and by page swipes.
     */
    private int selectedPosition;

    /**
     * Compared with the chosen gift's resource id to decide whether confirming opens the book
     * detail.
     */
    private String journalId;

    private String tag = "--ActGiftCardList--";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_gift_card_list);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The extras must be read before setupPager, because it branches on select, history and
        // couponBuy.
        Intent intent = getIntent();
        history = intent.getBooleanExtra("isHistory", false);
        select = intent.getBooleanExtra("isSelect", false);
        couponBuy = intent.getBooleanExtra("isCouponBuy", false);
        initialPosition = intent.getIntExtra("position", 0);
        journalId = intent.getStringExtra("journalId");

        KJLoger.log("debug","  journalId = " + journalId);

        setupPager();

        // Select mode has no tab headers, so neither highlighting nor counts apply; otherwise the
        // tab at selectedPosition (0 unless the pager moved to initialPosition) is highlighted.
        if (!select) {
            selectTab(selectedPosition);

            // 获取数量
            loadGiftCount();
        }


        changeText(select ? "已选礼品卡" : "我的礼品卡");

        // History mode shows zero counts until the loadGiftCount callback replaces them, since
        // select is false here and the request above still runs.
        if (history) {
            MyUtil.setVisibilityIfChanged(bottomLayout, View.GONE);
            MyUtil.setTextSafe(leftTitle, "已使用(0)");
            MyUtil.setTextSafe(rightTitle, "已失效(0)");
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tips:
                ActUserControl.Companion.start(this, 7);
                break;

            case R.id.act_exchange_gift_card_idClik:
                // 兑换礼品卡
                if (MyUtil.requireLogin(getActivity())) {
                    showExchangeDialog();
                }
                break;

            case R.id.look_loose_card:
                //查看已使用/失效
                if (!MyUtil.requireLogin(getActivity())) {
                    return;
                }

                // Opens another instance of this screen in history mode with request code 100; its
                // result arrives in onActivityResult below.
                Intent intent = new Intent(getActivity(), ActGiftCardList.class);
                intent.putExtra("isHistory", true);

                getActivity().startActivityForResult(intent, 100);
                break;

            case R.id.second_main_head_relayId:
                onBackPressed();
                break;

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either result code triggers the reload; 300 is what onGiftChosen's confirm sends back
        // from history or select mode.
        if (resultCode == 300 || resultCode == 401) {
            // 刷新数量
            loadGiftCount();

            if (firstFragment != null) {
                //刷新第一页
                firstFragment.onRefresh();
            }

            if (secondFragment != null) {
                //刷新第二页
                secondFragment.onRefresh();
            }

            // A "type" of 1 shows page 0; any other value, including a missing extra read as 0,
            // shows page 1.
            if (data != null) {
                // 切换页码
                int type = data.getIntExtra("type", 0);
                if (type == 1) {
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                } else {
                    if (viewPager.getCurrentItem() != 1) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        }
    }

    /**
     * 加载礼品数量
     */
    public void loadGiftCount() {
        // Counts arrive asynchronously; a null bean leaves the titles unchanged. For example, a
        // coupon count of 3 in normal mode gives the left title "兑换卡(3)".
        HttpUtil.checkCouponAccount(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);

                GiftBean gift = (GiftBean) bean;
                if (gift == null) {
                    return;
                }

                KJLoger.log(tag, " onResult：count=:" + gift.toString());

                if (history) {
                    MyUtil.setTextSafe(leftTitle, "已使用(" + gift.getUsed() + ")");
                    MyUtil.setTextSafe(rightTitle, "已失效(" + gift.getInvalid() + ")");
                } else {
                    MyUtil.setTextSafe(leftTitle, "兑换卡(" + gift.getCoupon() + ")");
                    MyUtil.setTextSafe(rightTitle, "优惠卡(" + gift.getDiscount() + ")");
                }
            }
        });
    }

    /**
     * 切换tab
     */
    private void selectTab(int type) {
        // Callers keep type between 0 and size minus 1; the list is empty in select mode, so this
        // runs only when select is false.
        if (tabLayouts == null) {
            return;
        }

        // Headers are compared by reference, so exactly the one at index type gets the selected
        // style.
        RelativeLayout selectLayout = tabLayouts.get(type);
        for (RelativeLayout layout : tabLayouts) {
            updateTabStyle(layout, selectLayout == layout);
        }
    }

    /**
     * 更新tab样式
     */
    private void updateTabStyle(RelativeLayout layout, boolean selected) {
        // Selected TextView children turn bold in the highlight colour; ImageView children become
        // INVISIBLE rather than GONE when not selected, so the header keeps its size.
        for (int index = 0; index < layout.getChildCount(); index++) {
            View child = layout.getChildAt(index);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;

                int color = selected ? R.color.color_889bb8 : R.color.colo_6666;
                MyUtil.setTextColorRes(getActivity(), textView, color);
                textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            } else if (child instanceof ImageView) {
                int visibility = selected ? View.VISIBLE : View.INVISIBLE;
                MyUtil.setVisibilityIfChanged(child, visibility);
            }
        }
    }

    /**
     * 设置tab使用页面
     */
    private void setupPager() {
        // The order in which fragments are added sets each page's index, which must match the tab
        // order below.
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        // Select mode hides the card view and bottom bar and shows one page built from the
        // serialized PayInfo in the "info" extra.
        if (select) {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.cardview), View.GONE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.bottom), View.GONE);

            PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("info");

            // For a coupon purchase the exchange button is hidden and every coupon in the list is
            // flagged before the page is created, so the fragment receives flagged items.
            if (couponBuy) {
                MyUtil.setVisibilityIfChanged(exchangeButton, View.GONE);

                if(MyUtil.isNotEmpty(payInfo.getCouponList())){
                    for (GiftBean gift : payInfo.getCouponList()) {
                        gift.setCouponBuy(true);
                    }
                }
            }

            GiftCardFragment fragment = GiftCardFragment.newInstanceForPay(2, select, payInfo);
            fragmentList.add(fragment);
        } else {
            // Both history pages use the same first argument and differ only in their two boolean
            // flags; normal-mode fragments are kept in fields so they can be refreshed later.
            if (history) {
                GiftCardFragment fragment = GiftCardFragment.newInstanceByState(1, true, false);
                fragmentList.add(fragment);

                GiftCardFragment fragment2 = GiftCardFragment.newInstanceByState(1, false, true);
                fragmentList.add(fragment2);
            } else {
                firstFragment = GiftCardFragment.newInstance(1);
                secondFragment = GiftCardFragment.newInstance(2);

                fragmentList.add(firstFragment);
                fragmentList.add(secondFragment);
            }

            tabLayouts.add((RelativeLayout) findViewById(R.id.left));
            tabLayouts.add((RelativeLayout) findViewById(R.id.right));
            for (int index = 0; index < tabLayouts.size(); index++) {
                // Each listener needs its own final copy of the index, so a click on the left
                // header always shows page 0.
                final int position = index;
                tabLayouts.get(index).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        selectedPosition = position;
                        viewPager.setCurrentItem(position);
                        selectTab(position);
                        // Reports the click to the analytics SDK after the page and tab are
                        // updated.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        CatalogAdapter pagerAdapter = new CatalogAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Swiping keeps the tab highlight in step with the page; in select mode there are no tabs,
        // so nothing changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!select) {
                    selectedPosition = position;
                    selectTab(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // For example, position 1 with two pages moves to page 1, while any position in select
        // mode is ignored because it has one page. The listener is registered first, so this move
        // also updates selectedPosition before initWidget highlights a tab.
        if (initialPosition > 0 && viewPager.getCurrentItem() != initialPosition
                && initialPosition < fragmentList.size()) {
            viewPager.setCurrentItem(initialPosition);
        }
    }

    /**
     * Loading start and finish show and hide the activity's progress dialog; results go to
     * onGiftChosen as not buy-only and not a chosen gift.
     */
    private void showExchangeDialog() {
        if (exchangeDialog == null) {
            exchangeDialog = new AddGiftCardDialog(getActivity());
            exchangeDialog.setListener(new AddGiftCardDialog.AddGiftCardCallback() {
                @Override
                public void onResult(GiftBean gift, String code) {
                    exchangeDialog.dismiss();
                    onGiftChosen(gift, code, false, false);
                }

                @Override
                public void onLoadStart() {
                    showDialog();
                }

                @Override
                public void onLoadFinish() {
                    dismissDialog();
                }
            });
        }

        exchangeDialog.show();
    }

    /**
     * Same flow as the exchange dialog, but results are marked as a chosen gift; setGift runs on
     * every call so a reused dialog shows the current gift.
     */
    private void showGiftSelectDialog(final GiftBean gift) {
        if (giftSelectDialog == null) {
            giftSelectDialog = new UpdateGiftCardDialog(getActivity());
            giftSelectDialog.setUpdateCallback(new UpdateGiftCardDialog.UpdateCallback() {
                @Override
                public void onResult(GiftBean gift, String code) {
                    giftSelectDialog.dismiss();
                    onGiftChosen(gift, code, false,true);
                }

                @Override
                public void onLoadStart() {
                    showDialog();
                }

                @Override
                public void onLoadFinish() {
                    dismissDialog();
                }
            });
        }

        giftSelectDialog.setGift(gift);
        giftSelectDialog.show();
    }

    /**
     * The gift is stored before any dialog is shown, so the confirm listener reads the latest one.
     * Code "100" shows success, "101" opens the selection dialog instead of the result dialog, and
     * any other non-empty code is shown as a result message.
     */
    public void onGiftChosen(GiftBean gift, String code, boolean onlyBuy,boolean isChooseGift) {
        this.gift = gift;
        if (resultDialog == null) {
            resultDialog = new GiftCardResultDialog(getActivity());
            resultDialog.setListener(new GiftCardResultDialog.EnsureListener() {
                @Override
                public void onEnsure(int type) {

                    // The broadcast is sent on every confirm, before the mode decides what
                    // follows.
                    sendBroadCast(new Intent("broadcast_action_update_active_page"));

                    // In history or select mode, the book detail opens only when journalId is
                    // non-empty and equals the gift's resource id; otherwise 300 and the type go
                    // back to the caller, whose onActivityResult refreshes.
                    if (history || select) {
                        if (ActGiftCardList.this.gift != null
                                && !TextUtils.isEmpty(journalId)
                                && journalId.equals(ActGiftCardList.this.gift.getResId())) {

                            openBookDetail(ActGiftCardList.this.gift);

                        }else{
                            setResult(300, new Intent().putExtra("type", type));
                            finish();
                        }


                    } else {
                        // 刷新数量
                        loadGiftCount();

                        // In normal mode, a type of 1 shows page 0 and any other type shows page
                        // 1; both pages are then reloaded.
                        if (type == 1) {
                            if (viewPager.getCurrentItem() != 0) {
                                viewPager.setCurrentItem(0);
                            }
                        } else {
                            if (viewPager.getCurrentItem() != 1) {
                                viewPager.setCurrentItem(1);
                            }
                        }

                        if (firstFragment != null) {
                            //刷新第一页
                            firstFragment.onRefresh();
                        }

                        if (secondFragment != null) {
                            //刷新第二页
                            secondFragment.onRefresh();
                        }
                    }
                }
            });
        }

        // An empty or null code still leaves the gift stored and the listener set, but no dialog
        // is shown.
        if (TextUtils.isEmpty(code)){
            return;
        }

        switch (code){
            case "100":
                resultDialog.showSuccess(gift,isChooseGift);
                break;

            case "101":
                showGiftSelectDialog(gift);
                return;

            default:
                resultDialog.showResult(code, onlyBuy,isChooseGift);
                break;
        }


        resultDialog.show();
    }

    private void openBookDetail(GiftBean gift) {
        if (gift == null) {
            return;
        }

        // Only resource type 10 opens anything; for other types this does nothing.
        if (gift.getResType() == 10) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActBookDetail.class);
            intent.putExtra("bookId", gift.getResId());
            intent.putExtra("type", gift.getResType());
            intent.putExtra("bookName", gift.getTitle());
            intent.putExtra("preUrl", getPageName());

            intent.putExtra("isHPProduct", true);
            intent.putExtra("isHPTrans", true);

            try {
                if (intent.getComponent() != null) {
                    try {
                        // ActPayInfo is closed through the application before this screen finishes
                        // and starts the detail; a failure there is printed and does not stop the
                        // rest.
                        AiFaApplication.getInstance().finishActivity(ActPayInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
