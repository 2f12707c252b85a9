/*
 * Runs the signed-in user's account page: it binds its views through BindView, draws profile,
 * counts, coupons and phone number from the static AppConstants fields and stored preferences, and
 * sends taps through widgetClick to other screens, most of them behind checkAccessAllowed. Page
 * state is rebuilt in refreshUserInfo, which initWidget, requestUserStatus, onActivityResult and
 * the login callbacks all call. Scrolling fades the header in through onScroll, using the
 * topHeight that initTopBackground computes. A long press on the avatar starts a pick, crop and
 * upload chain that finishes in onActivityResult and the callback field. The cached-download size
 * is worked out off the UI thread and is gated by the needRefresh and pageShown flags, which the
 * lifecycle methods and ActionReceiver set.
 */
package app.home;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConstants;
import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.dialog.CustomerServiceDialog;
import app.ui.dialog.ImagePicker;
import app.util2.FormatUtils;
import app.util2.ImageCaptureUtil;

import app.util2.ImageLoader;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import callback.HttpCallback;
import listener.ScrollListener;

import event.ClickEvent;

import java.io.File;
import java.util.List;

import zenmemex.phonelawyer.activitys.ActAccountManage;
import zenmemex.phonelawyer.activitys.ActAttentionList;
import zenmemex.phonelawyer.activitys.ActAuthentication;
import zenmemex.phonelawyer.activitys.ActBalance;
import zenmemex.phonelawyer.activitys.ActBindAndSetting;
import zenmemex.phonelawyer.activitys.ActCalculator;
import zenmemex.phonelawyer.activitys.ActCollectionList;
import zenmemex.phonelawyer.activitys.ActCollectionNameList;
import zenmemex.phonelawyer.activitys.ActGiftCardList;
import zenmemex.phonelawyer.activitys.ActHistoryOrderList;
import zenmemex.phonelawyer.activitys.ActInvoiceList;
import zenmemex.phonelawyer.activitys.ActJPushMessageList;
import zenmemex.phonelawyer.activitys.ActMessageList;
import zenmemex.phonelawyer.activitys.ActMyCacheHome;
import zenmemex.phonelawyer.activitys.ActScanHistory;
import zenmemex.phonelawyer.activitys.ActSetting;
import zenmemex.phonelawyer.activitys.YiCaptureActivity;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.customviews.CellMine;
import zenmemex.phonelawyer.customviews.MyScrollView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.ActVip;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.widget.RoundImageView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements ScrollListener so that onScroll can drive the header fade, and
 * ImagePicker.PopMenuListener so that this fragment can be passed to the avatar ImagePicker as its
 * listener.
 */
public class MineFragment2 extends BaseFragment2 implements ScrollListener, ImagePicker.PopMenuListener {
    public String logTag = "--FgtMine--";
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.head_title_view_likeId)
    public ImageView likeImage;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.head_download_state)
    public ImageView codeImage;
    @BindView(id = zenmemex.phonelawyer.R.id.identity_img)
    public ImageView identityImage;
    @BindView(id = zenmemex.phonelawyer.R.id.head_title_view_downloadImgId)
    public ImageView badgeImage;
    @BindView(id = zenmemex.phonelawyer.R.id.shadowId)
    public View shadowView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.message_countId)
    public TextView messageCountView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.head_title_view_shareImgId)
    public ImageView shareImage;

    @BindView(id = zenmemex.phonelawyer.R.id.fgt_mine_message_countId)
    public TextView fgtMessageCountView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.mine_usr_nameId)
    public TextView nameView;
    @BindView(id = zenmemex.phonelawyer.R.id.phone_num)
    public TextView phoneText;

    @BindView(id = zenmemex.phonelawyer.R.id.fmLayId)
    public View fmLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.xszk)
    public View vipCardView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.cell_consume_recode)
    public View consumeRecordView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.act_mine_seeting_layId)
    public View settingsLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.cell_person_info)
    public View personInfoView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.account_settings)
    public View accountSettingsView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_scan_historyLayId)
    public View scanHistoryLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_has_deleteLayId)
    public View deleteLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.cell_invoice)
    public View invoiceView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.message_lineId)
    public View messageLine;

    @BindView(id = zenmemex.phonelawyer.R.id.fgt_mine_titleId)
    public TextView titleView;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.mine_usr_imageId)
    public RoundImageView headImage;
    @BindView(id = zenmemex.phonelawyer.R.id.mine_bgLayId)
    public View backgroundView;
    @BindView(id = zenmemex.phonelawyer.R.id.mine_left_title)
    public TextView leftTitle;
    @BindView(id = zenmemex.phonelawyer.R.id.main_head)
    public View headView;

    @BindView(id = zenmemex.phonelawyer.R.id.myScrollViewId)
    public MyScrollView scrollView;

    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_linlay_vip)
    public View vipLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_accoun_banlanceId)
    public CellMine balanceCell;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_linlay_like_findId)
    public CellMine favoriteCell;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.mine_cache)
    public CellMine cacheCell;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_parentlay_attentionId)
    public CellMine attentionCell;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_parentlay_authenticationId)
    public View authenticationLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_parentlay_messageId)
    public View messageLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_parentlay_calculatorId)
    public View calculatorLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_order_historyLayId)
    public View orderHistoryLayout;
    @BindView(click = true, id = zenmemex.phonelawyer.R.id.fgt_mine_accoun_certificateId)
    public CellMine couponCell;
    /**
     * Registered with its action filter in initWidget and unregistered in onDestroyView, so its
     * callbacks can only arrive between those two points.
     */
    public ActionReceiver receiver;
    /**
     * Created on demand by loadMessageCount. Its own callbacks and onDestroyView call f() on it
     * and set it to null, so each later count request builds a new BaseHttp.
     */
    public BaseHttp http;
    /**
     * Set by most widgetClick cases and read by the tracking call at the end of that method. Cases
     * that do not assign it send whatever value the previous tap left behind.
     */
    public String title;
    /**
     * True from onPreStart to onFinish of the coupon-account check. While it is set, widgetClick
     * ignores further coupon taps, so only one request can be in flight.
     */
    public boolean loading;
    /**
     * Scroll distance in pixels at which the header becomes fully opaque. initTopBackground sets
     * it, and onScroll recomputes it only when it is still 0.
     */
    public float topHeight;
    /**
     * Built on the first avatar long press and reused after that. Each later press only resets its
     * request code to 415.
     */
    public ImagePicker popMenu = null;
    /**
     * Cache for the link fetched by the xszk case. Once it is non-empty, later taps open it
     * directly and send no request.
     */
    public String couponUrl = "";
    public CustomerServiceDialog customerServiceDialog;

    /**
     * Logs the message under logTag and also shows it as a long toast. The crop-upload path in
     * onActivityResult uses it.
     */
    public final void showToast(String message) {
        Log.d(logTag, message);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passed to both avatar upload calls. The string that onSuccess receives is loaded straight
     * into headImage as the new avatar URL.
     */
    public HttpCallback callback = new HttpCallback() {


        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // Returns early when the fragment is detached. After that it stores the current time
            // as image_time under UserInfo before the image is loaded.
            final Activity activity = getActivity();
            if (activity == null) return;
            PreferenceHelper.write(activity, "UserInfo", "image_time", "" + System.currentTimeMillis());

            // The activity is fetched again inside the posted block because the fragment can
            // detach between posting the block and running it.
            activity.runOnUiThread(() -> {
                if (getActivity() != null) loadAvatarDelayed(t);
            });
        }

        // loads the avatar now and once more after a short delay
        private void loadAvatarDelayed(final String url) {
            ImageLoader.with(getActivity()).load(url).apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).into(headImage);
            // The second load is posted on headImage 500 ms later. loadAvatar skips it if the
            // fragment has detached by then.
            headImage.postDelayed(() -> loadAvatar(url), 500);
        }

        private void loadAvatar(String url) {
            if (getActivity() == null) return;
            ImageLoader.with(getActivity()).load(url).apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).into(headImage);
        }
    };
    /**
     * Set true at the end of initWidget setup and kept equal to !hidden by onHiddenChanged.
     * onResume and ActionReceiver need it before they rescan the cache size.
     */
    public boolean pageShown = false;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(zenmemex.phonelawyer.R.layout.fgt_mine_new, container, false);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);

        MyUtil.applyBoldStroke(nameView);
        MyUtil.applyBoldStroke(leftTitle);
        MyUtil.applyBoldStroke((TextView) parentView.findViewById(zenmemex.phonelawyer.R.id.title_account_type));
        MyUtil.applyBoldStroke((TextView) parentView.findViewById(zenmemex.phonelawyer.R.id.title_more_type));

        // Runs the verification SDK's pre-login step with a 5000 ms timeout. The result code and
        // message are only logged and change nothing on the page.
        JVerificationInterface.preLogin(getActivity(), 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content) {
                KJLoger.log(logTag, "  preLogin [" + code + "]message=" + content);
            }
        });

        adapterStateBarHeight(parentView);

        if (headView != null) {
            MyUtil.setViewBackgroundColor(getActivity(), headView, zenmemex.phonelawyer.R.color.white);
            // The header background starts fully transparent. onScroll raises its alpha as the
            // page is scrolled.
            headView.getBackground().setAlpha(0);
            View root = headView.findViewById(zenmemex.phonelawyer.R.id.head_title_parentLayId);
            MyUtil.setViewBackgroundColor(getActivity(), root, zenmemex.phonelawyer.R.color.transparent);
        }

        codeImage.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams lp = codeImage.getLayoutParams();
        // Both sizes are changed on the existing LayoutParams object, which makes the scan icon a
        // 20 dp square with no padding.
        lp.width = DensityUtils.dip2px(getActivity(), 20);
        lp.height = DensityUtils.dip2px(getActivity(), 20);
        codeImage.setImageResource(zenmemex.phonelawyer.R.mipmap.ico_code);
        shareImage.setImageResource(zenmemex.phonelawyer.R.mipmap.per_ico_news);
        likeImage.setImageResource(zenmemex.phonelawyer.R.mipmap.minie_kefu);
        MyUtil.setVisibilityIfChanged(codeImage, View.VISIBLE);
        MyUtil.setVisibilityIfChanged(shareImage, View.VISIBLE);
        MyUtil.setVisibilityIfChanged(likeImage, View.VISIBLE);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the message icon takes the size of its new
        // image.
        shareImage.getLayoutParams().width = -2;
        shareImage.getLayoutParams().height = -2;

        View downLay = parentView.findViewById(zenmemex.phonelawyer.R.id.head_title_parentLayId1);
        MyUtil.setVisibilityIfChanged(downLay, View.GONE);
        badgeImage.setVisibility(View.INVISIBLE);

        fmLayout.setVisibility(View.VISIBLE);

        MyUtil.setVisibilityIfChanged(parentView.findViewById(zenmemex.phonelawyer.R.id.xszk_beijiang_but), View.GONE);
        MyUtil.setVisibilityIfChanged(identityImage, View.GONE);
        changeText("");

        // Also calls refreshUserInfo, so the page is first drawn from local values before any
        // server reply arrives.
        initStatusPadding();
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_update_money");
        filter.addAction("broadcast_action_update_cart_count");
        filter.addAction("broadcast_action_update_buy_history");
        filter.addAction("broadcast_action_update_favirate");
        filter.addAction("broadcast_action_update_follow");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_REMOVE_DOWNLOADED");
        filter.addAction("broadcast_action_update_nickName");
        registerBroadCast(receiver, filter);
        initTopBackground();

        requestUserStatus();
        pageShown = true;
        scrollView.setScrolListener(this);
        // Returning true consumes the long press, so the normal click on the avatar, which opens
        // account management in widgetClick, does not fire as well. This holds even when access is
        // refused.
        headImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!checkAccessAllowed()) {
                    return true;
                }
                if (popMenu == null) {
                    popMenu = new ImagePicker(MineFragment2.this, 415, false, MineFragment2.this);
                } else {
                    popMenu.setRequestCode(415);
                }
                popMenu.show(view);
                return true;
            }
        });

        refreshPhoneNumber();
    }

    public final boolean checkAccessAllowed() {
        // checkNetwork returns true when there is no network. Offline, this method shows the
        // no-network toast and returns false. Online, the result is whatever checkLogin returns.
        if (checkNetwork()) return false;
        if (!checkLogin()) return false;
        return true;
    }

    public final boolean checkNetwork() {
        // Returns true for the failing case, which is the reverse of checkAccessAllowed. Callers
        // must negate it the way checkAccessAllowed does.
        if (!MyUtil.isNetworkAvailable(getActivity())) {
            MyUtil.showToast(getActivity(), zenmemex.phonelawyer.R.string.no_intnet_tips);
            return true;
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "我的页面";
    }

    public final void refreshPointsView() {
        // When logged out, the two global AppConstants values are set to zero and not only hidden,
        // so any other reader of those fields sees the zeros too.
        if (!isLogin()) {
            AppConstants.lastLatitude = 0;
            AppConstants.lastLongitude = 0;
        }

        // Builds a two-line label, with each value passed through MyUtil.formatDouble and given
        // its own suffix, and shows it as the balance cell's small text.
        String pointTs = MyUtil.formatDouble(AppConstants.lastLatitude) + "有米";
        pointTs += "\n" + MyUtil.formatDouble(AppConstants.lastLongitude) + "米券";
        balanceCell.setSmall(pointTs);
    }

    public final void refreshNicknameView() {
        if (nameView == null) return;
        // AppConstants.loggedIn works as the gate here. When it is false, the name shows the
        // login prompt and leftTitle is hidden whatever the cached name is.
        if (AppConstants.loggedIn) {
            nameView.setText(MyUtil.isEmptyValue(AppConstants.userNickname) ? "请输入昵称" :
                    AppConstants.userNickname);
        } else {
            nameView.setText("请登录");
        }
        // leftTitle always receives the nickname text. Its visibility is left to onScroll, except
        // that a logged-out state hides it at once below.
        MyUtil.setTextSafe(leftTitle, AppConstants.userNickname);

        if (!AppConstants.loggedIn) {
            leftTitle.setVisibility(View.GONE);
        }
    }

    public final void initTopBackground() {
        int screenWidth = DensityUtils.getScreenW(getActivity());
        // The banner height scales with screen width. For example, a 1080 px wide screen gives x =
        // (int)(1080 × 0.53333336) = 576.
        int x = (int) (screenWidth * 0.53333336f);

        if (FBReader.isNotchWindow(getActivity())) {
            int nothchHeight = FBReader.getNotchHeight(getActivity());
            KJLoger.log(logTag, "刘海屏高度:" + nothchHeight);
            // A non-zero notch height is used in place of the status bar height. Both branches add
            // the same x, so only that top inset differs.
            backgroundView.getLayoutParams().height = nothchHeight != 0 ? nothchHeight + x :
                    x + MyUtil.getStatusBarHeight(getActivity(), "px");
        } else {
            backgroundView.getLayoutParams().height = x + MyUtil.getStatusBarHeight(getActivity(), "px");
        }

        KJLoger.log(logTag, "x=" + x + "  背景高度:" + backgroundView.getLayoutParams().height);
        // Subtracts 60 dp from the banner part only and leaves out the status bar or notch.
        // Continuing the example at density 3, 576 − 180 gives topHeight = 396.
        topHeight = x - DensityUtils.dip2px(getActivity(), 60);
    }

    @Override
    public void onScroll(int i, boolean b) {

        // Fallback for when initTopBackground has not set the value. It starts from the full
        // background height, which includes the top inset, so it can be larger than the value
        // initTopBackground sets.
        if (topHeight == 0) {
            topHeight = backgroundView.getLayoutParams().height - DensityUtils.dip2px(getActivity(), 60);
        }

        if (i < 10) {
            headView.getBackground().setAlpha(0);
        } else if (i > 11 && i < topHeight - 10) {
            // Alpha grows in a straight line across the fade range. With topHeight 396 the range
            // ends at 386, so a scroll of 193 gives (int)(193 × 255 / 386) = 127, about half
            // opacity.
            headView.getBackground().setAlpha((int) (i * (255f / (topHeight - 10))));
        } else {
            headView.getBackground().setAlpha(255);
        }
        KJLoger.log(logTag, "topBgHeight=" + topHeight + "scrollY" + i);

        // The small title appears only when loggedIn is true and the header has been scrolled
        // past.
        MyUtil.setVisibilityIfChanged(leftTitle, !AppConstants.loggedIn || i < topHeight ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStateChanged(boolean b) {
    }

    @Override
    public void onResult(String s) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void widgetClick(View v) {
        // Every case reuses the single intent created here. Cases that return early skip the
        // tracking event at the end, while cases that break are tracked.
        super.widgetClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case zenmemex.phonelawyer.R.id.account_settings://账号设置
                if (!checkAccessAllowed()) {
                    return;
                }
                // Request 400 pairs with the branch in onActivityResult that calls
                // requestUserStatus when the result code is 401. The VIP case uses the same code.
                startActivityForResult(new Intent(getActivity(), ActBindAndSetting.class),
                        400);
                break;
            case zenmemex.phonelawyer.R.id.mine_usr_nameId:
            case zenmemex.phonelawyer.R.id.mine_usr_imageId:
            // Tapping the name, the avatar or the person-info cell is handled the same way.
            // Request 100 lets onActivityResult reload the avatar when the result code is 422.
            case zenmemex.phonelawyer.R.id.cell_person_info://头像
                title = "头像";
                if (checkAccessAllowed()) {
                    intent.setClass(getActivity(), ActAccountManage.class);
                    startActivityForResult(intent, 100);
                    break;
                }
                // Reached only when access is refused. This extra event is sent, and the general
                // event after the switch is still sent with the same title.
                SaEventTracker.trackButtonClick(new ClickEvent("我的", "请登录",
                        "普通按钮", title));
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_accoun_banlanceId://账户余额
                title = "账户余额";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActBalance.class));
                }
                break;
            case zenmemex.phonelawyer.R.id.cell_consume_recode:
                if (checkAccessAllowed()) {
                    // Opens the balance screen with type 2 in its extras. The plain balance case
                    // above opens it without that extra.
                    startActivity(new Intent(getActivity(), ActBalance.class).putExtra("type",
                            2));
                }
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_accoun_certificateId://领券中心
                // Checks the network itself before the loading guard. Offline it returns without a
                // tracking event, even though checkAccessAllowed would also catch the case.
                if (!MyUtil.isNetworkAvailable(getActivity())) {
                    MyUtil.showToast(getActivity(), zenmemex.phonelawyer.R.string.no_intnet_tips);
                    return;
                }
                if (loading) {
                    return;
                }
                if (checkAccessAllowed()) {
                    HttpUtil.checkCouponAccount(getActivity(), new HttpCallback() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loading = false;
                            dismissDialog();
                        }

                        @Override
                        public void onPreStart() {
                            super.onPreStart();
                            loading = true;
                            showDialog();
                        }

                        @Override
                        public void onSuccess(BaseBean baseBean) {
                            super.onSuccess(baseBean);
                            // The base-class callback hands over a BaseBean that is cast to
                            // GiftBean. A null bean ends the callback without opening anything.
                            GiftBean giftBean = (GiftBean) baseBean;
                            if (giftBean == null) return;

                            KJLoger.log(logTag, " onResult：count=:" + giftBean.toString());

                            // Picks the tab to open. A coupon of "3" gives 0. A coupon of "0" with
                            // a discount of "2" gives 1. When both are empty or "0", the result is
                            // 0, the same as for a coupon.
                            int position = !TextUtils.isEmpty(giftBean.getCoupon()) && !giftBean.getCoupon().equals("0") ? 0 : (!TextUtils.isEmpty(giftBean.getDiscount()) && !giftBean.getDiscount().equals("0") ? 1 :
                                    0);
                            startActivity(new Intent(getActivity(), ActGiftCardList.class)
                                    .putExtra("position", position));
                        }
                    });
                }
                break;
            case zenmemex.phonelawyer.R.id.xszk:
                title = "刑审专业库";
                if (MyUtil.isNotEmpty(couponUrl)) {
                    MyUtil.openUrl(getActivity(), couponUrl);
                } else {
                    HttpUtil.getCriminalLibraryUrl(new HttpCallback() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissDialog();
                        }

                        @Override
                        public void onPreStart() {
                            super.onPreStart();
                            showDialog();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // The reply is stored even when it is empty. Nothing opens in that
                            // case, and the next tap sends the request again.
                            couponUrl = t;
                            if (MyUtil.isNotEmpty(couponUrl)) {
                                MyUtil.openUrl(getActivity(), couponUrl);
                            }
                        }
                    });
                }

                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_linlay_like_findId://收藏夹
                title = "收藏夹";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActCollectionNameList.class));
                }
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_has_deleteLayId://已删
                title = "已删";
                if (checkAccessAllowed()) {
                    intent.setClass(getActivity(), ActCollectionList.class);
                    getActivity().startActivity(intent);
                }
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_linlay_vip://VIP
                title = "VIP";
                // Only a vipType of 1 with vipState 1 gives position 0. For example, type 2 with
                // state 1, type 1 with any other state, or a type of 0 or less all give 1. This
                // case has no login or network check.
                int position = 0;
                int vipType = UserInfoPrefs.getVipType(getActivity());
                int vipState = UserInfoPrefs.getVipState(getActivity());
                if (vipType > 0) {
                    if (vipState == 1) {
                        position = vipType == 1 ? 0 : 1;
                    } else {
                        position = 1;
                    }
                } else {
                    position = 1;
                }
                startActivityForResult(new Intent(getActivity(), ActVip.class)
                        .putExtra("position", position)
                        .putExtra("isMine", true), 400);
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_order_historyLayId://历史订单
                title = "历史订单";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActHistoryOrderList.class));
                }
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_parentlay_calculatorId://计算器
                startActivity(new Intent(getActivity(), ActCalculator.class));
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_parentlay_messageId://消息
                title = "消息";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActMessageList.class));
                }

                break;
            case zenmemex.phonelawyer.R.id.cell_invoice://我的发票
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActInvoiceList.class));
                }
                break;

            case zenmemex.phonelawyer.R.id.fgt_mine_parentlay_authenticationId://实名认证
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActAuthentication.class));
                }
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_parentlay_attentionId://关注
                title = "关注";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActAttentionList.class));
                }
                break;
            case zenmemex.phonelawyer.R.id.fgt_mine_scan_historyLayId://最近浏览
                title = "最近浏览";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActScanHistory.class)
                            .putExtra("isScan", true)
                            .putExtra("title", "最近浏览"));
                }
                break;
            case zenmemex.phonelawyer.R.id.mine_cache:
                title = "我的缓存";
                // Only the login check applies here. The network is not checked, unlike most other
                // entries.
                if (checkLogin()) {
                    ActMyCacheHome.Companion.openCacheHome(getActivity());
                }
                break;
            case zenmemex.phonelawyer.R.id.head_download_state://扫码
                title = "扫码";
                if (checkAccessAllowed()) gotoCamera();
                break;
            case zenmemex.phonelawyer.R.id.head_title_view_likeId:
                if (customerServiceDialog == null) {
                    customerServiceDialog = new CustomerServiceDialog(getActivity());
                }
                customerServiceDialog.show();
                break;
            // No break here, so the message icon in the header falls through and behaves like the
            // message-count badge below.
            case zenmemex.phonelawyer.R.id.head_title_view_shareImgId://消息

            case zenmemex.phonelawyer.R.id.message_countId:
                title = "消息";
                if (checkAccessAllowed()) {
                    startActivity(new Intent(getActivity(), ActJPushMessageList.class));
                    // Sets the bottom-entry animation for the screen being opened and 0 for the
                    // outgoing one.
                    getActivity().overridePendingTransition(zenmemex.phonelawyer.R.anim.timepicker_anim_enter_bottom, 0);
                }
                break;
            case zenmemex.phonelawyer.R.id.act_mine_seeting_layId://设置
                title = "设置";
                intent.setClass(getActivity(), ActSetting.class);
                // Request 101 pairs with onActivityResult, which refreshes user info whenever the
                // result code is 101, whatever the request.
                startActivityForResult(intent, 101);
                break;
            default:
                break;
        }
        SaEventTracker.trackButtonClick(new ClickEvent("我的", "", "普通按钮", title));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void initStatusPadding() {
        int statusBarHeight = MyUtil.getStatusBarHeight(getActivity(), "px");
        // Top padding is the status bar height plus 35 dp. For example, a 72 px status bar at
        // density 3 gives 72 + 105 = 177 px, with 15 dp of left padding.
        int bottom = DensityUtils.dip2px(getActivity(), 35);
        int top = statusBarHeight + bottom;
        backgroundView.setPadding(DensityUtils.dip2px(getActivity(), 15), top, 0, 0);

        refreshUserInfo();
    }

    public final void refreshUserInfo() {
        // The coupon count is kept as a string. Being logged out blanks it, and so do the global
        // favourite, follow and avatar values below, so the page shows empty-state labels.
        String couponN = UserInfoPrefs.getString(getActivity(),
                "User_coupon_count");
        if (!isLogin()) {
            AppConstants.userFavoriteCount = 0;
            AppConstants.userFollowCount = 0;
            couponN = "";
            AppConstants.userAvatarUrl = "";
            MyUtil.setBadgeCount(messageCountView, 0);
        }
        favoriteCell.setSmall(AppConstants.userFavoriteCount + "条");
        attentionCell.setSmall(AppConstants.userFollowCount + "个");
        // An empty value or "0" shows the add prompt in the grey colour. Any other value, such as
        // "5", is shown with its unit in the highlight colour.
        if (TextUtils.isEmpty(couponN) || couponN.equals("0")) {
            couponCell.setSmall("点击添加");
            couponCell.setSmallColor(zenmemex.phonelawyer.R.color.color_9999);
        } else {
            couponCell.setSmall(couponN + "张");
            couponCell.setSmallColor(zenmemex.phonelawyer.R.color.ff6012);
        }
        refreshPointsView();

        if (headImage != null) {
            // The avatar URL is loaded only when it is non-empty and the user is logged in.
            // Otherwise the bundled default head image replaces whatever was shown.
            if (!TextUtils.isEmpty(AppConstants.userAvatarUrl) && isLogin()) {
                KJLoger.log(logTag, "--Constant.Usr_iconUrl--" + AppConstants.userAvatarUrl);
                if (getActivity() != null) {
                    ImageLoader.with(getActivity()).load(AppConstants.userAvatarUrl).apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).into(headImage);
                }
            } else {
                headImage.setImageResource(zenmemex.phonelawyer.R.mipmap.mine_default_head);
            }
        }
        refreshNicknameView();

        // Runs after every field above is set, and refreshPhoneNumber then settles the phone line
        // last.
        refreshExtras();

        refreshPhoneNumber();
    }

    public final void refreshPhoneNumber() {
        if (!isLogin()) {
            MyUtil.setVisibilityIfChanged(phoneText, View.GONE);
            return;
        }
        MyUtil.setVisibilityIfChanged(phoneText, View.VISIBLE);
        // Prefixing with "" keeps p a String. The number is then masked in the branch below.
        String p = "" + PreferenceHelper.readString(getActivity(), "UserInfo", "User_PhoneNumber");
        if (!MyUtil.isEmptyValue(p)) {
            if (p.length() > 7) {
                // Keeps the first 3 and last 4 characters. For example, "12345678901" becomes
                // "123****8901". Values of 7 characters or fewer are shown as stored.
                p = p.substring(0, 3) + "****" + p.substring(p.length() - 4, p.length());

            }
            MyUtil.setTextSafe(phoneText, p);
        }
    }

    public final void showPopMenu(View view) {
        MyUtil.applyScaledLayout(getActivity(), view, 0, 110, 1);
    }

    public final void loadMessageCount() {
        // When logged out, the counter shows "0" and no request is sent.
        if (!AppConstants.loggedIn) {
            fgtMessageCountView.setText("0");
            return;
        }
        if (http == null) {
            http = new BaseHttp();
        }
        // Uses lawyerId as the userId when it is set and falls back to currentUserId otherwise.
        http.addParam("userId", AppConstants.lawyerId == null || AppConstants.lawyerId
                .isEmpty() ? AppConstants.currentUserId : AppConstants.lawyerId);
        http.requestWithDefaultParams(ApiUrls.MESSAGE_COUNT_URL, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(logTag, "请求消息总数失败：errorNo=" + errorNo + " strMsg= " + strMsg);
                if (http != null) {
                    http.f();
                    http = null;
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(logTag, "请求消息总数：t=" + t);

                try {

                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");

                    // Only state 100 updates the counter. Other states and parse errors leave the
                    // previous text in place.
                    if (state == 100) {
                        String data = jsonObject.getString("data");

                        if (data != null) {
                            fgtMessageCountView.setText("" + data);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both success and parse failure. The failure path above does the same,
                // so every reply releases the BaseHttp and the next call creates a new one.
                if (http != null) {
                    http.f();
                    http = null;
                }
            }
        });
    }

    public final void refreshExtras() {
    }

    @Override
    public void onResume() {
        super.onResume();


        KJLoger.log(logTag, "pageShow=" + pageShown + " isResume = " + isResumed());

        // The cache size is rescanned only while the page is visible, resumed and marked stale, so
        // resuming with nothing new costs no scan.
        if (pageShown && isResumed() && needRefresh) {
            refreshCacheSize();
        }

        // favoriteCountChanged is a one-shot flag: it is consumed here and only the favourites count is
        // redrawn.
        if (AppConstants.favoriteCountChanged) {
            AppConstants.favoriteCountChanged = false;
            if (favoriteCell != null) {
                favoriteCell.setSmall(AppConstants.userFavoriteCount + "条");
            }
        }

        sendJPushGetCountBC();
        // The account state is checked on every resume, so changes made on other screens show up
        // when the user returns.
        requestUserStatus();
    }

    public final void requestUserStatus() {
        // Only a valid user triggers a redraw. An invalid result leaves the page as it was.
        HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(boolean userValid) {
                super.onSuccess(userValid);
                if (userValid) {
                    refreshUserInfo();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        KJLoger.log(logTag, "hidden=" + hidden);
        // pageShown is updated before the base class runs, so the gate in ActionReceiver matches
        // the new visibility at once.
        pageShown = !hidden;
        KJLoger.log(logTag, "pageShow=" + pageShown + " isResume = " + isResumed());
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestUserStatus();
            sendJPushGetCountBC();

            // Unlike onResume, this path does not check isResumed. Showing the page is enough to
            // rescan a stale cache size.
            if (needRefresh) {
                refreshCacheSize();
            }
        }
    }

    /**
     * The 424 matches the request code passed to requestPermissions below. That lets
     * EasyPermissions call this method again once the permissions are granted, which then launches
     * the capture screen.
     */
    @AfterPermissionGranted(424)
    public void gotoCamera() {
        String[] perm = {Manifest.permission.CAMERA};
        // Storage permission is requested together with the camera only when
        // MyUtil.isBeforeAndroid11() says so.
        if (MyUtil.isBeforeAndroid11()) {
            perm = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }
        if (EasyPermissions.hasPermissions(getActivity(), perm)) {
            YiCaptureActivity.launch(getActivity());
        } else {
            EasyPermissions.requestPermissions(this, "需要相机权限", 424, perm);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        KJLoger.log(logTag, "--resultCode--" + resultCode + "  requestCode--" + requestCode);
        // Recorded before the switch. The gallery case needs it, since it can only read
        // data.getData() when data is present.
        boolean noData = (data == null);

        // The result-code checks come first and are separate from the switch, so one result can
        // update the avatar or user info and still go through the upload chain.
        if (requestCode == 100 && resultCode == 422) {
            KJLoger.log(logTag, "--resultCode--" + resultCode);
            KJLoger.log(logTag, "更新头像:地址为：" + AppConstants.userAvatarUrl);
            ImageLoader.with(getActivity()).load(AppConstants.userAvatarUrl).apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).into(headImage);

        } else if (resultCode == 101) {
            refreshUserInfo();
        } else if (requestCode == 400 && resultCode == 401) {
            requestUserStatus();
        }

        KJLoger.log(logTag, "=======t======" + noData);
        // Avatar chain: the capture result (416) and the gallery result (419) both go to the crop
        // step through HttpUtil.startUriFragment, and the crop result (417) ends with an upload
        // that reports to callback.
        switch (requestCode) {
            case 416: //拍照上传
                // Returns only for a cancelled result (0) with no data. A camera result with null
                // data still goes on to crop the image at captureUri.
                if (resultCode == 0 && data == null) {
                    return;
                }
                KJLoger.log(logTag, "刚拍好的图片进行剪裁");
                HttpUtil.startUriFragment(this, ImageCaptureUtil.captureUri);
                break;
            case 419:  //本地上传
                KJLoger.log(logTag, "本地图片进行剪裁");
                if (!noData) {
                    HttpUtil.startUriFragment(this, data.getData());
                }
                break;
            case 417:  //裁剪返回
                KJLoger.log(logTag, "--剪裁后----data--" + data);
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // On Android 10 to 14 the upload uses the URI from queryImageUri instead of a
                // file, and returns before the file lookup.
                if (MyUtil.isAndroid10To14()) {
                    showToast("--剪裁后----betweenAndroid10ToAndroid14上传");
                    HttpUtil.uploadAvatarUri(getActivity(), ImageCaptureUtil.queryImageUri(getActivity()), callback);
                    return;
                }
                // Tries crop.jpg in the files path first. If it is missing, it falls back to a
                // file resolved from the returned data URI.
                File file = new File(ImageCaptureUtil.getFilesPath(), "crop.jpg");
                if (!file.exists()) {
                    file = data != null && data.getData() != null ? ImageCaptureUtil.getFileFromUri(getActivity(), data.getData()) : null;
                    if (file == null || !file.exists()) {
                        showToast("--剪裁后----文件不存在1");
                        return;
                    }
                }
                if (!file.exists()) {
                    showToast("--剪裁后----文件不存在2");
                    return;
                }

                showToast("--剪裁后----文件存在");
                HttpUtil.uploadAvatarFile(getActivity(), file, callback);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the message-count request and unregisters the receiver that initWidget
        // registered.
        if (http != null) {
            http.f();
            http = null;
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * True means the cache size shown is stale. Starting a scan clears it, and download
     * broadcasts, login and logout set it again.
     */
    public boolean needRefresh = true;

    /**
     * Synchronised on the fragment, so among callers that overlap only the first finds needRefresh
     * set and starts a scan.
     */
    public final synchronized void refreshCacheSize() {
        if (!needRefresh) return;

        // When loggedIn is false, the size text is cleared and needRefresh stays true, so a
        // later call still scans.
        if (!AppConstants.loggedIn) {
            cacheCell.setSmall("");
            return;
        }

        needRefresh = false;
        // Reset before the scan, because calculateCacheSize adds to this field instead of building
        // a local total.
        cacheSize = 0;
        // The scan runs through threadRun. Its result is drawn by updateCacheSizeView, which is
        // posted back through uiRun.
        threadRun(this::calculateCacheSize);
    }

    /**
     * Running total of getLength() over the purchased entries from the local database, shown
     * through FormatUtils.formatSize.
     */
    public long cacheSize = 0;

    private void calculateCacheSize() {
        List<HasBuyModel> models = LocalDbHelper.listHasBuy(DbManager.getInstance().getWritableDatabase(), -1, false);
        for (HasBuyModel m :
                models) {
            // Entries that lack file info get it built from the model and stored on the model
            // before their length is added.
            if (m.getFileInfo() == null) {
                m.setFileInfo(LocalDbHelper.hasBuyToFileInfo(m));
            }
            cacheSize += m.getFileInfo().getLength();
        }

        // The view is updated back on the UI thread. loggedIn is checked again because it may
        // have changed during the scan.
        uiRun(this::updateCacheSizeView);
    }

    private void updateCacheSizeView() {
        // Rechecks loggedIn so that a logout during the scan does not show a size for an account
        // that is gone.
        if (!AppConstants.loggedIn) {
            cacheCell.setSmall("");
            return;
        }

        cacheCell.setSmall(FormatUtils.formatSize(cacheSize));
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        // Redraws the page from the current login state after the base class handles the lost
        // account.
        refreshUserInfo();
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Refreshes twice on purpose: at once from local values, and again through
        // requestUserStatus when the server confirms the user.
        requestUserStatus();
        refreshUserInfo();

        // needRefresh is forced true so that refreshCacheSize scans the new account's downloads
        // even if a scan already ran.
        needRefresh = true;
        refreshCacheSize();
    }

    @Override
    public void onUpdateVip() {
        super.onUpdateVip();
        // A VIP change only asks the server for the account state, which redraws the page when the
        // user is valid.
        requestUserStatus();
    }

    @Override
    public void onChangeJPushMessage(int count) {
        super.onChangeJPushMessage(count);
        KJLoger.log(logTag, "收到message:" + count);
        // While loggedIn is false the badge is hidden rather than showing a count.
        if (!AppConstants.loggedIn) {
            MyUtil.setVisibilityIfChanged(messageCountView, View.GONE);
            return;
        }
        MyUtil.setBadgeCount(messageCountView, count);
    }

    @Override
    public void onLoginOut() {
        super.onLoginOut();
        // Redraws in logged-out form. If loggedIn is already false, refreshCacheSize only clears
        // the size text and leaves needRefresh set for the next login.
        refreshUserInfo();

        needRefresh = true;
        refreshCacheSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        KJLoger.log(logTag, "onPause");
    }

    /**
     * Inner class, so it reads and writes the fragment's flags and views directly. It handles the
     * actions registered in initWidget.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            KJLoger.log(logTag, " 收到广播：action=" + intent.getAction());
            switch (intent.getAction()) {
                case "ACTION_FINISH":
                case "ACTION_REMOVE_DOWNLOADED":
                    // A finished or removed download marks the size stale. The rescan happens now
                    // only if the page is visible and resumed, and otherwise waits for onResume or
                    // onHiddenChanged.
                    needRefresh = true;
                    if (pageShown && isResumed()) {
                        refreshCacheSize();
                    }
                    break;
                case "broadcast_action_update_money":
                    refreshPointsView();
                    break;
                case "broadcast_action_update_favirate":
                    // Clears the one-shot flag so that onResume does not redraw the same count
                    // again after this broadcast has already done so.
                    if (AppConstants.favoriteCountChanged) {
                        AppConstants.favoriteCountChanged = false;
                    }
                    favoriteCell.setSmall(AppConstants.userFavoriteCount + "条");
                    break;
                case "broadcast_action_update_follow":
                    KJLoger.log(logTag, "收到广播：User_follow=" + AppConstants.userFollowCount);
                    attentionCell.setSmall(AppConstants.userFollowCount + "个");
                    break;
                case "broadcast_action_update_nickName":
                    refreshNicknameView();
                    break;
                default:
                    break;
            }
        }
    }
}
