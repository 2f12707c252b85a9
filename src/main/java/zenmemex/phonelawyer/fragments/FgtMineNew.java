/*
 * Runs the "mine" page: it shows the user's name, masked phone number, avatar, balance, favourite,
 * follow and coupon counts, message badge and cache size, and sends taps on its header icons and
 * cells to other activities. Most displayed values come from static AppConstants fields and
 * preferences. refreshUserViews is the main redraw, and login, logout, account loss, VIP refresh
 * and settings results all lead into it. A receiver registered in initWidget and unregistered in
 * onDestroyView applies narrower updates. The cache size is summed on a worker thread and guarded
 * by needRefresh. Scrolling fades the title bar in over the top image, and avatar changes run
 * through capture or gallery, crop and upload in onActivityResult.
 */
package zenmemex.phonelawyer.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import app.home.BaseFragment2;

import callback.HttpCallback;
import listener.ScrollListener;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;

import app.config.AppConstants;

import app.data.LocalDbHelper;
import app.data.DbManager;

import app.dialog.CustomerServiceDialog;

import event.ClickEvent;

import app.util2.ImageLoader;

import java.io.File;
import java.util.List;

import zenmemex.phonelawyer.R;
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

import app.ui.dialog.ImagePicker;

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

import app.util2.FormatUtils;
import app.util2.ImageCaptureUtil;

/**
 * Implements ScrollListener so that MyScrollView, once initWidget calls setScrolListener, reports
 * each scroll offset to onScroll.
 */
public class FgtMineNew extends BaseFragment2 implements ScrollListener {
    /**
     * Views annotated with click = true have their clicks routed to widgetClick, whose switch
     * matches these ids.
     */
    @BindView(id = R.id.mine_usr_nameId, click = true)
    public TextView userNameText;                   //姓名
    @BindView(id = R.id.head_title_view_likeId, click = true)
    public ImageView likeImage;
    @BindView(id = R.id.cell_person_info, click = true)
    public View personInfoView;
    @BindView(id = R.id.cell_consume_recode, click = true)
    public View consumeRecordView;                                 //消费记录
    @BindView(id = R.id.cell_invoice, click = true)
    public View invoiceView;
    @BindView(id = R.id.account_settings, click = true)
    public View accountSettingsView;                              //帐号与设置
    @BindView(id = R.id.act_mine_seeting_layId, click = true)
    public View settingLayout;
    @BindView(id = R.id.fgt_mine_has_deleteLayId, click = true)
    public View deletedLayout;                              //已删除
    @BindView(id = R.id.phone_num)
    public TextView phoneNumText;
    @BindView(id = R.id.fgt_mine_parentlay_authenticationId, click = true)
    public View authenticationView;                                  //认证
    @BindView(id = R.id.fgt_mine_parentlay_messageId, click = true)
    public View messageView;                                  //消息
    @BindView(id = R.id.message_countId, click = true)
    public TextView messageBadgeText;                            //消息总数
    @BindView(id = R.id.fgt_mine_message_countId)
    public TextView mineMessageCountText;                                    //我的消息总数
    @BindView(id = R.id.fgt_mine_parentlay_calculatorId, click = true)
    public View calculatorView;                                    //计算器
    @BindView(id = R.id.fgt_mine_scan_historyLayId, click = true)
    public View scanHistoryLayout;                                    //浏览历史
    @BindView(id = R.id.fgt_mine_order_historyLayId, click = true)
    public View orderHistoryLayout;                                   //VIP历史订单
    @BindView(id = R.id.fgt_mine_linlay_vip, click = true)
    public View vipLayout;
    @BindView(id = R.id.xszk, click = true)
    public View criminalLibraryView;
    @BindView(id = R.id.myScrollViewId)
    public MyScrollView scrollView;
    /**
     * Scroll distance over which the title bar fades from transparent to opaque.
     * setupBackgroundHeight sets it, and onScroll recomputes it only while it is still 0.
     */
    public float topBgHeight;                                       //顶部背景界面高度
    @BindView(id = R.id.mine_bgLayId)
    public View backgroundLayout;                                    //顶部背景层

    @BindView(id = R.id.mine_usr_imageId, click = true)
    public RoundImageView avatarImage;                               //头像

    @BindView(id = R.id.head_download_state, click = true)
    public ImageView scanCodeImage;                               //扫码

    @BindView(id = R.id.head_title_view_shareImgId, click = true)
    public ImageView shareImage;                          //消息入口
    @BindView(id = R.id.shadowId)
    public View shadowView;                                          //分割线
    @BindView(id = R.id.mine_left_title)
    public TextView leftTitleText;                                          //标题名称
    @BindView(id = R.id.main_head)
    public View mainHeadView;                                                 //标题布局
    @BindView(id = R.id.fmLayId)
    public View fmLayout;                              //上层布局
    @BindView(id = 2131297029)
    public ImageView hiddenImage;
    @BindView(id = 2131297915)
    public TextView infoText;
    @BindView(id = R.id.identity_img)
    public ImageView identityImage;
    //证书数量
    @BindView(id = R.id.fgt_mine_accoun_certificateId, click = true)
    public CellMine certificateCell;
    @BindView(id = R.id.fgt_mine_accoun_banlanceId, click = true)
    public CellMine balanceCell;
    //收藏
    @BindView(id = R.id.fgt_mine_linlay_like_findId, click = true)
    public CellMine favoriteCell;
    //缓存
    @BindView(id = R.id.mine_cache, click = true)
    public CellMine cacheCell;
    /**
     * Sum in bytes of the file lengths of all purchased records. It is reset to 0 while a scan
     * runs.
     */
    public long cacheSize = 0;

    @BindView(id = R.id.fgt_mine_parentlay_attentionId, click = true)
    public CellMine attentionCell;

    @BindView(id = R.id.message_lineId, click = true)
    public View messageLine;

    /**
     * Registered in initWidget and unregistered in onDestroyView. The field itself is never
     * cleared.
     */
    public MineActionReceiver receiver;
    /**
     * True from the coupon request's onPreStart until its onFinish, so taps on the certificate
     * cell are dropped while a request is in flight.
     */
    public boolean isGiftLoading;
    /**
     * Created on the first tap of the customer service icon, then reused for every later tap.
     */
    public CustomerServiceDialog shareDialog;
    public String logTag = "--FgtMine--";
    /**
     * Codes matched in onActivityResult: 416, 417 and 419 drive the avatar capture, crop and
     * gallery steps there, while 100, 101 and 400 pair with the activities that widgetClick starts
     * for a result.
     */
    private static final int REQUEST_TAKE_CAMERA = 416;
    private static final int REQUEST_CUT_CAMERA = 417;
    private static final int REQUEST_TAKE_GALLERY = 419;
    private static final int REQUEST_USER_MANAGE = 100;
    private static final int REQUEST_SETTING = 101;
    private static final int REQUEST_BIND = 400;
    private static final int REQUEST_VIP = 400;
    /**
     * Both permissions must be granted before the scanner opens.
     */
    public static String[] cameraPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private static final int REQUEST_CAMERA_PERM = 424;
    /**
     * Temp image Uri from prepareCameraUri. After a camera result it is handed on for cropping.
     */
    public Uri photoUri = null;

    public ImagePicker longPressMenu = null;
    /**
     * Set by most widgetClick cases and sent to the click tracker at the end of that method. Cases
     * that do not assign it send whatever label the previous click left.
     */
    public String clickLabel;
    /**
     * Remembers the library URL after the first successful fetch, so later taps open it without
     * another request.
     */
    public String criminalLibraryUrl = "";
    /**
     * True after initWidget and false while the fragment is hidden. Together with isResumed it
     * decides whether a cache scan may start right away.
     */
    public boolean pageShowing = false;

    @Override
    public String getPageName() {
        return "我的页面";
    }

    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void gotoCamera() {
        if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
            YiCaptureActivity.launch(getActivity());
        } else {
            EasyPermissions.requestPermissions(this, "需要相机权限", REQUEST_CAMERA_PERM, cameraPermissions);
        }
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fgt_mine_new, container, false);
        return view;
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        MyUtil.applyBoldStroke(userNameText);
        MyUtil.applyBoldStroke(leftTitleText);
        MyUtil.applyBoldStroke((TextView) parentView.findViewById(R.id.title_account_type));
        MyUtil.applyBoldStroke((TextView) parentView.findViewById(R.id.title_more_type));
        //预拉起一键登录授权
        JVerificationInterface.preLogin(getActivity(), 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String message) {
                KJLoger.log(logTag, "  preLogin [" + code + "]message=" + message);
            }
        });

        adapterStateBarHeight(parentView);
        if (mainHeadView != null) {
            MyUtil.setViewBackgroundColor(getActivity(), mainHeadView, R.color.white);
            // The title bar starts fully transparent over the top image, and onScroll raises this
            // alpha as the page scrolls.
            mainHeadView.getBackground().setAlpha(0);           //默认白色透明0；
            View layout = mainHeadView.findViewById(R.id.head_title_parentLayId);
            MyUtil.setViewBackgroundColor(getActivity(), layout, R.color.transparent);
        }
        // The scan icon loses its padding and is fixed to a 20dp square before its image is set.
        scanCodeImage.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams mLayoutParams = scanCodeImage.getLayoutParams();
        mLayoutParams.width = mLayoutParams.height = DensityUtils.dip2px(getActivity(), 20);
        scanCodeImage.setImageResource(R.mipmap.ico_code);
        shareImage.setImageResource(R.mipmap.per_ico_news);
        likeImage.setImageResource(R.mipmap.minie_kefu);

        MyUtil.setVisibilityIfChanged(scanCodeImage, View.VISIBLE);
        MyUtil.setVisibilityIfChanged(shareImage, View.VISIBLE);
        MyUtil.setVisibilityIfChanged(likeImage,  View.VISIBLE);
        shareImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        shareImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        MyUtil.setVisibilityIfChanged(parentView.findViewById(2131297020), View.GONE);
        hiddenImage.setVisibility(View.INVISIBLE);
        fmLayout.setVisibility(View.VISIBLE);
        MyUtil.setVisibilityIfChanged(parentView.findViewById(2131297910), View.GONE);
        MyUtil.setVisibilityIfChanged(identityImage , View.GONE);
        String bottomText = "";
        changeText(bottomText);
        // Also calls refreshUserViews, so the first full redraw of the user cells happens here.
        adjustStatusBarPadding();
        receiver = new MineActionReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("broadcast_action_update_money");          //余额
        mIntentFilter.addAction("broadcast_action_update_cart_count");           //购物车
        mIntentFilter.addAction("broadcast_action_update_buy_history");
        mIntentFilter.addAction("broadcast_action_update_favirate");
        mIntentFilter.addAction("broadcast_action_update_follow");
        mIntentFilter.addAction("ACTION_FINISH");
        mIntentFilter.addAction("ACTION_REMOVE_DOWNLOADED");
        mIntentFilter.addAction("broadcast_action_update_nickName");
        // Unregistered in onDestroyView through getActivity().unregisterReceiver.
        registerBroadCast(receiver, mIntentFilter);
        // Must run before any scroll event, because onScroll relies on topBgHeight to compute the
        // fade.
        setupBackgroundHeight();
        //获取Vip状态
        requestVipStatus();
        pageShowing = true;
        // The listener is attached only after topBgHeight and the header background are ready.
        scrollView.setScrolListener(this);

        /*个人头像调整*/
        avatarImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkLoginAndNetwork()) {
                    return true;
                }
                // One ImagePicker is kept for the fragment's life. Its request code is reset to
                // 415 before each show.
                if (longPressMenu == null) {
                    longPressMenu = new ImagePicker(FgtMineNew.this, 415, false, null);
                } else {
                    longPressMenu.setRequestCode(415);
                }
                longPressMenu.show(v);
                return true;
            }
        });
        // Prepares the temp file Uri up front, so a camera result always has photoUri to crop
        // from.
        prepareCameraUri();
        updatePhoneNumber();
    }

    /**
     * Shows a blank value while logged out, otherwise the last scanned byte total formatted by
     * FormatUtils.
     */
    private void updateCacheSize() {
        if (!AppConstants.loggedIn) {
            cacheCell.setSmall("");
            return;
        }
        cacheCell.setSmall(FormatUtils.formatSize(cacheSize));
    }

    /**
     * Runs on the worker thread started by loadCacheSize. It reads every purchased record from the
     * local database. For records without a FileInfo it builds one from the model and stores it
     * back before adding its length. Example: lengths 1048576 and 524288 give a total of 1572864,
     * which is posted to the UI thread and formatted there.
     */
    private void computeCacheSize() {
        List<HasBuyModel> models = LocalDbHelper.listHasBuy(DbManager.getInstance().getWritableDatabase(), -1, false);
        long total = 0;
        for (HasBuyModel model : models) {
            if (model.getFileInfo() == null) {
                model.setFileInfo(LocalDbHelper.hasBuyToFileInfo(model));
            }
            total += model.getFileInfo().getLength();
        }
        // A final copy is needed so the anonymous Runnable can capture the total.
        final long scanned = total;
        // Both the field write and the cell update happen on the UI thread, so the view is never
        // touched from the worker.
        uiRun(new Runnable() {
            @Override
            public void run() {
                cacheSize = scanned;
                updateCacheSize();
            }
        });
    }

    /**
     * Starts true so the first visible load performs a scan. The login, logout and download
     * broadcasts set it back to true.
     */
    public boolean needRefresh = true;

    /**
     * This method is synchronized and clears needRefresh before the worker starts, so repeated
     * triggers from onResume, onHiddenChanged and the broadcasts start at most one scan until
     * something sets needRefresh back to true. cacheSize is reset to 0 here and replaced with
     * the scanned total when computeCacheSize finishes.
     */
    public final synchronized void loadCacheSize() {
        if (!needRefresh) {
            return;
        }
        // While logged out the flag stays true, so the first call after login still scans.
        if (!AppConstants.loggedIn) {
            cacheCell.setSmall("");
            return;
        }
        needRefresh = false;
        cacheSize = 0;
        threadRun(new Runnable() {
            @Override
            public void run() {
                computeCacheSize();
            }
        });
    }

    public BaseHttp http;

    /**
     * Queries the server for the user's message count and writes it into the mine message counter.
     * Each outcome calls http.f() and clears the field, so the next call builds a fresh BaseHttp.
     */
    public final void loadMessageCount() {
        if (!AppConstants.loggedIn) {
            // Logged-out users see 0 without any request.
            mineMessageCountText.setText("0");
            return;
        }
        if (http == null) {
            http = new BaseHttp();
        }
        // Prefers currentUserId. When it is null or empty, for example "", Usr_ID is sent instead.
        http.addParam("userId", (AppConstants.currentUserId != null && !AppConstants.currentUserId.isEmpty()) ? AppConstants.currentUserId : AppConstants.Usr_ID);
        http.requestWithDefaultParams(ApiUrls.messageCountUrl, new HttpCallBack() {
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
                    JSONObject object = new JSONObject(t);
                    // Only state 100 updates the counter. Any other state leaves the old text.
                    // Malformed JSON is printed and ignored, and the cleanup below the try still
                    // runs.
                    if (object.getInt("state") == 100) {
                        String count = object.getString("data");
                        if (count != null) {
                            mineMessageCountText.setText("" + count);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (http != null) {
                    http.f();
                    http = null;
                }
            }
        });
    }

    //滑动监听

    @Override
    public void onScroll(int y, boolean isVisible) {
        if (topBgHeight == 0) {
            // Fallback used only while topBgHeight is still 0: the current background height minus
            // 60dp for the title bar.
            topBgHeight = backgroundLayout.getLayoutParams().height - DensityUtils.dip2px(getActivity(), 60);
        }
        // Maps the offset to an alpha. With topBgHeight 300, an offset of 145 gives 145 × 255 /
        // 290 = 127, and any offset of 290 or more gives 255.
        if (y < 10) mainHeadView.getBackground().setAlpha(0);
        else if (y > 11 && y < (topBgHeight - 10))
            mainHeadView.getBackground().setAlpha((int) (y * (255.0f / (topBgHeight - 10))));
        else mainHeadView.getBackground().setAlpha(255);
        KJLoger.log(logTag, "topBgHeight=" + topBgHeight + "scrollY" + y);
        // The title text appears only when logged in and once the page has scrolled past
        // topBgHeight.
        MyUtil.setVisibilityIfChanged(leftTitleText, (!AppConstants.loggedIn || y < topBgHeight) ? View.GONE : View.VISIBLE);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void adjustStatusBarPadding() {
        // Offsets the header content 15dp from the left, and 35dp plus the status bar height in
        // pixels from the top, so it clears the status bar.
        backgroundLayout.setPadding(DensityUtils.dip2px(getActivity(), 15), DensityUtils.dip2px(getActivity(), 35) + MyUtil.getStatusBarHeight(getActivity(), "px"), 0, 0);
        refreshUserViews();
    }

    /**
     * 准备拍摄照片的临时Uri
     */
    public final void prepareCameraUri() {
        // The image directories are created before the Uri for the temp image file is requested.
        ImageCaptureUtil.initDirs();
        photoUri = ImageCaptureUtil.getFileUri(getActivity(), ImageCaptureUtil.getTempImageFile());
    }

    /**
     * 检查登录和网络状态
     */
    public final boolean checkLoginAndNetwork() {
        // Network is checked first, so an offline user gets the toast and is never sent to login.
        // checkLogin comes from the base fragment.
        if (isNetworkUnavailable()) {
            return false;
        }
        if (!checkLogin()) {
            return false;
        }
        return true;
    }

    /**
     * 网络是否不可用
     */
    public final boolean isNetworkUnavailable() {
        // Besides returning true, this shows the no-network toast. Callers must not show their
        // own.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            return true;
        }
        return false;
    }

    /**
     * 更新余额内容
     */
    public final void updateBalanceSummary() {
        // Logging out zeroes the shared static balances, so every screen reading them sees 0
        // afterwards.
        if (!isLogin()) {
            AppConstants.userCurrency = 0;
            AppConstants.userMiSub = 0;
        }
        // Builds two lines: the currency balance, then the voucher balance, each passed through
        // MyUtil.formatDouble.
        String newText = MyUtil.formatDouble(AppConstants.userCurrency) + "有米";
        newText += "\n" + MyUtil.formatDouble(AppConstants.userMiSub) + "米券";
        balanceCell.setSmall(newText);
    }

    /**
     * 更新用户名显示
     */
    public final void updateUserName() {
        if (userNameText == null) return;
        if (AppConstants.loggedIn) {
            userNameText.setText(MyUtil.isEmptyValue(AppConstants.Usr_name) ? "请输入昵称" : AppConstants.Usr_name);
        } else {
            userNameText.setText("请登录");
        }
        // The title text receives the name even when logged out, and is then hidden. While logged
        // in, onScroll controls its visibility.
        MyUtil.setTextSafe(leftTitleText, AppConstants.Usr_name);
        if (!AppConstants.loggedIn) {
            leftTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置顶部背景高度
     */
    public final void setupBackgroundHeight() {
        //根据屏幕的宽度变换背景高度
        int x = (int) (0.53333336f * (DensityUtils.getScreenW(getActivity())));
        // On notched screens the notch height is added instead of the status bar height. A
        // reported notch height of 0 falls back to the status bar.
        if (FBReader.isNotchWindow(getActivity())) {
            //适配刘海屏幕
            int notchHeight = FBReader.getNotchHeight(getActivity());
            KJLoger.log(logTag, "刘海屏高度:" + notchHeight);
            backgroundLayout.getLayoutParams().height = x + (notchHeight == 0 ? MyUtil.getStatusBarHeight(getActivity(), "px") : notchHeight);
        } else {
            backgroundLayout.getLayoutParams().height = x + MyUtil.getStatusBarHeight(getActivity(), "px");
        }
        KJLoger.log(logTag, "x=" + x + "  背景高度:" + backgroundLayout.getLayoutParams().height);
        // Status bar and notch are not included. With width 1080 and density 3, 576 − 180 = 396 px
        // of scroll fade the title bar.
        topBgHeight = x - DensityUtils.dip2px(getActivity(), 60);//除去标题栏的高度
    }

    public final void updatePhoneNumber() {
        if (!isLogin()) {
            MyUtil.setVisibilityIfChanged(phoneNumText, View.GONE);
            return;
        }
        MyUtil.setVisibilityIfChanged(phoneNumText, View.VISIBLE);
        // Appending "" turns a null preference into a string before the emptiness check.
        String phoneNum = PreferenceHelper.readString(getActivity(), "UserInfo", "User_PhoneNumber") + "";
        if (!MyUtil.isEmptyValue(phoneNum)) {
            // Numbers longer than 7 characters keep the first 3 and last 4. For example,
            // 12345678901 becomes 123****8901. Shorter values are shown unmasked.
            if (phoneNum.length() > 7) {
                phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(phoneNum.length() - 4, phoneNum.length());
            }
            MyUtil.setTextSafe(phoneNumText, phoneNum);
        }
    }

    /**
     * 显示PopupMenu
     */
    public final void showPopupMenu(View parent) {
        MyUtil.applyScaledLayout(getActivity(), parent, 0, 110, 1);
    }

    /**
     * 刷新界面
     */
    public final void refreshUserViews() {
        // The coupon count is read from prefs before the login check, and the check blanks it when
        // logged out.
        String id = UserInfoPrefs.getString(getActivity(), "User_coupon_count");
        if (!isLogin()) {
            // Logging out resets the shared counts and the icon URL, so the cells show 0条, 0个, the
            // add prompt and the default avatar.
            AppConstants.favoriteCount = 0;
            AppConstants.followCount = 0;
            AppConstants.Usr_iconUrl = "";
            id = "";
            MyUtil.setBadgeCount(messageBadgeText, 0);
        }
        //收藏夹
        favoriteCell.setSmall(AppConstants.favoriteCount + "条");
        //attentionCell
        attentionCell.setSmall(AppConstants.followCount + "个");
        //	certificateCell
        if (TextUtils.isEmpty(id) || id.equals("0")) {
            certificateCell.setSmall("点击添加");
            certificateCell.setSmallColor(R.color.color_9999);
        } else {
            certificateCell.setSmall(id + "张");
            certificateCell.setSmallColor(R.color.ff6012);
        }
        updateBalanceSummary();
        if (avatarImage != null) {
            if (!TextUtils.isEmpty(AppConstants.Usr_iconUrl) && isLogin()) {
                KJLoger.log(logTag, "--Constant.Usr_iconUrl--" + AppConstants.Usr_iconUrl);
                // Skips loading if the fragment is detached and has no activity.
                if (getActivity() != null)
                    ImageLoader.with(getActivity()).load(AppConstants.Usr_iconUrl).apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).into(avatarImage);
            } else {
                avatarImage.setImageResource(R.mipmap.mine_default_head);
            }
        }
        updateUserName();
        refreshExtraViews();
        updatePhoneNumber();
    }

    public final void refreshExtraViews() {
    }

    /**
     * 获取VIP状态
     */
    public final void requestVipStatus() {
        // Redraws only when the callback reports that the login data was refreshed. It is called
        // from initWidget, onResume, onHiddenChanged, onUpdateVip and VIP results, so each of
        // these may start a request.
        HttpUtil.refreshLoginData(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(boolean isRefresh) {
                super.onSuccess(isRefresh);
                if (isRefresh) {
                    //刷新界面
                    refreshUserViews();
                }
            }
        });
    }

    /**
     * 账号失效
     */
    @Override
    public void onAccountLose() {
        super.onAccountLose();
        //刷新界面
        refreshUserViews();
    }

    @Override
    @TargetApi(11)
    public void widgetClick(View v) {
        // Every case ends at the tracking call at the bottom, except the branches that return:
        // account settings without login, and the certificate cell when offline or while loading.
        super.widgetClick(v);
        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.cell_person_info:
            case R.id.mine_usr_imageId:
            case R.id.mine_usr_nameId:          //用户信息
                clickLabel = "头像";
                if (!checkLoginAndNetwork()) {
                    // A failed check here sends an extra login-prompt event before the common
                    // event at the end.
                    SaEventTracker.trackButtonClick(new ClickEvent("我的", "请登录", "普通按钮", clickLabel));
                    break;
                }
                data.setClass(getActivity(), ActAccountManage.class);
                startActivityForResult(data, REQUEST_USER_MANAGE);
                break;
            case R.id.fgt_mine_accoun_banlanceId:                      //我的账户
                clickLabel = "账户余额";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActBalance.class));
                break;
            case R.id.cell_consume_recode:                      //消费记录
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActBalance.class).putExtra("type", 2));
                break;
            case R.id.cell_invoice:                      //发票抬头
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActInvoiceList.class));
                break;
            case R.id.account_settings:                        //帐号与设置
                if (!checkLoginAndNetwork()) {
                    // Returns instead of breaking, so no click event is tracked in this case.
                    return;
                }
                startActivityForResult(new Intent(getActivity(), ActBindAndSetting.class), REQUEST_BIND);
                break;
            // Settings opens without any login or network check.
            case R.id.act_mine_seeting_layId:
                clickLabel = "设置";
                data.setClass(getActivity(), ActSetting.class);
                startActivityForResult(data, REQUEST_SETTING);
                break;
            case R.id.fgt_mine_has_deleteLayId:
                clickLabel = "已删";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                data.setClass(getActivity(), ActCollectionList.class);
                // Started through the activity, so no result comes back to this fragment.
                getActivity().startActivity(data);
                break;
            case R.id.fgt_mine_linlay_like_findId:                   //我的收藏
                clickLabel = "收藏夹";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActCollectionNameList.class));
                break;
            case R.id.fgt_mine_parentlay_attentionId:                   //关注
                clickLabel = "关注";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActAttentionList.class));
                break;
            case R.id.fgt_mine_parentlay_authenticationId:               //认证
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActAuthentication.class));
                break;
            case R.id.fgt_mine_parentlay_messageId:
                clickLabel = "消息";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActMessageList.class));
                break;
            case R.id.fgt_mine_scan_historyLayId:                      //浏览历史
                clickLabel = "最近浏览";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActScanHistory.class).putExtra("isScan", true).putExtra("title", "最近浏览"));
                break;
            case R.id.fgt_mine_order_historyLayId:                    //历史订单
                clickLabel = "历史订单";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ActHistoryOrderList.class));
                break;
            case R.id.fgt_mine_parentlay_calculatorId:             //计算器
                // No login check, and clickLabel is left as the previous click set it.
                startActivity(new Intent(getActivity(), ActCalculator.class));
                break;
            case R.id.head_title_view_shareImgId:
            case R.id.message_countId: //查看消息(只有登录状态的才可以显示和查看
                clickLabel = "消息";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                //以完成Activity切换操作
                startActivity(new Intent(getActivity(), ActJPushMessageList.class));
                // Replaces the default transition with the enter-from-bottom animation.
                getActivity().overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
                break;
            case R.id.xszk:                   //刑审专业库
                clickLabel = "刑审专业库";
                // A cached valid URL opens directly. Otherwise the URL is fetched behind a
                // progress dialog, stored, and opened only if the fetched value is valid too.
                if (MyUtil.isValidUrl(criminalLibraryUrl)) {
                    MyUtil.openUrl(getActivity(), criminalLibraryUrl);
                    break;
                }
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
                    public void onSuccess(String url) {
                        super.onSuccess(url);
                        criminalLibraryUrl = url;
                        if (MyUtil.isValidUrl(criminalLibraryUrl)) {
                            MyUtil.openUrl(getActivity(), criminalLibraryUrl);
                        }
                    }
                });
                break;
            case R.id.fgt_mine_linlay_vip: //会员
                clickLabel = "VIP";
                int coucpon = UserInfoPrefs.getVipType(getActivity());
                int discount = UserInfoPrefs.getVipState(getActivity());
                // Position 0 only when the VIP type is 1 and the state is 1. Type 2 with state 1,
                // or type 1 with state 0, gives 1.
                int position = coucpon > 0 && discount == 1 && coucpon == 1 ? 0 : 1;
                startActivityForResult(new Intent(getActivity(), ActVip.class).putExtra("position", position).putExtra("isMine", true), REQUEST_VIP);
                break;
            case R.id.fgt_mine_accoun_certificateId://证书
                if (!MyUtil.isNetworkConnected(getActivity())) {
                    MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
                    return;
                }
                // A coupon request is already running, so the tap is ignored until its onFinish
                // clears the flag.
                if (isGiftLoading) {
                    return;
                }
                if (!checkLoginAndNetwork()) {
                    break;
                }
                HttpUtil.checkCouponAccount(getActivity(), new HttpCallback() {
                    /**
                     * 请求结束是执行
                     */
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isGiftLoading = false;
                        dismissDialog();
                    }

                    /**
                     * 请求开始时执行
                     */
                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        isGiftLoading = true;
                        showDialog();
                    }

                    /**
                     * 成功时执行
                     */
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        super.onSuccess(baseBean);
                        GiftBean count = (GiftBean) baseBean;
                        if (count == null) {
                            return;
                        }
                        KJLoger.log(logTag, " onResult：count=:" + count.toString());
                        // A non-empty coupon other than "0" opens tab 0. Otherwise a non-empty
                        // discount other than "0" opens tab 1, and anything else opens 0. For
                        // example, coupon "0" with discount "2" gives 1.
                        int position = (!TextUtils.isEmpty(count.getCoupon()) && !count.getCoupon().equals("0")) ? 0
                                : (!TextUtils.isEmpty(count.getDiscount()) && !count.getDiscount().equals("0")) ? 1 : 0;
                        startActivity(new Intent(getActivity(), ActGiftCardList.class).putExtra("position", position));
                    }
                });
                break;
            case R.id.mine_cache://我的缓存
                clickLabel = "我的缓存";
                // Requires login only; no network check.
                if (checkLogin()) {
                    ActMyCacheHome.Companion.openCacheHome(getActivity());
                }
                break;
            case R.id.head_title_view_likeId://客服-更多
                if (shareDialog == null) {
                    shareDialog = new CustomerServiceDialog(getActivity());
                }
                shareDialog.show();
                break;
            case R.id.head_download_state://扫一扫
                clickLabel = "扫码";
                if (!checkLoginAndNetwork()) {
                    break;
                }
                gotoCamera();
                break;
            default:
                break;
        }
        SaEventTracker.trackButtonClick(new ClickEvent("我的", "", "普通按钮", clickLabel));
    }

    @Override
    public void updateLoginInfo() {
        // needRefresh is forced true before loadCacheSize so the new account's cache is rescanned
        // even after an earlier scan.
        super.updateLoginInfo();
        requestVipStatus();
        refreshUserViews();
        needRefresh = true;
        loadCacheSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        KJLoger.log(logTag, "pageShow=" + pageShowing + " isResume = " + isResumed());
        // A scan starts here only when the page is shown and resumed. While hidden, it waits for
        // onHiddenChanged.
        if (pageShowing && isResumed()) {
            if (needRefresh) {
                loadCacheSize();
            }
        }
        // Consumes the shared flag once, so the favourite count is redrawn only after a change.
        if (AppConstants.favoriteChanged) {
            AppConstants.favoriteChanged = false;
            if (favoriteCell != null) favoriteCell.setSmall(AppConstants.favoriteCount + "条");
        }
        // sendJPushGetCountBC comes from the base fragment. This line and the VIP refresh run on
        // every resume, whether the page is visible or not.
        sendJPushGetCountBC();
        requestVipStatus();
    }


    @Override
    public void onPause() {
        super.onPause();
        KJLoger.log(logTag, "onPause");
    }

    @Override
    public void onChangeJPushMessage(int count) {
        super.onChangeJPushMessage(count);
        KJLoger.log(logTag, "收到message:" + count);
        // Logged-out users never see a badge, whatever count arrives.
        if (!AppConstants.loggedIn) {
            MyUtil.setVisibilityIfChanged(messageBadgeText, View.GONE);
            return;
        }
        MyUtil.setBadgeCount(messageBadgeText, count);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending message count request is released with the view, so its callbacks stop
        // touching this field.
        if (http != null) {
            http.f();
            http = null;
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        KJLoger.log(logTag, "hidden=" + hidden);
        // Set before super so that anything the base reacts to already sees the new visibility.
        pageShowing = !hidden;
        KJLoger.log(logTag, "pageShow=" + pageShowing + " isResume = " + isResumed());
        super.onHiddenChanged(hidden);
        // Becoming visible refreshes VIP status and the message count, and scans the cache if one
        // was deferred.
        if (!hidden) {
            requestVipStatus();
            sendJPushGetCountBC();
            if (needRefresh) {
                loadCacheSize();
            }
        }
    }

    @Override
    public void onLoginOut() {
        super.onLoginOut();
        refreshUserViews();
        // loadCacheSize then blanks the cache cell because the user is logged out, and keeps
        // needRefresh true for the next login.
        needRefresh = true;
        loadCacheSize();
    }

    @Override
    public void onUpdateVip() {
        super.onUpdateVip();
        requestVipStatus();
    }

    /**
     * 数据更新Reciver
     */
    public class MineActionReceiver extends BroadcastReceiver {

        /**
         * Each action updates only its own cell, except the download actions, which mark the cache
         * stale and rescan.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            KJLoger.log(logTag, " 收到广播：action=" + intent.getAction());
            switch (intent.getAction()) {
                case "broadcast_action_update_money":
                    updateBalanceSummary();
                    break;
                case "broadcast_action_update_favirate": //收藏夹（更新我的收藏的收藏个数）
                    // Clears the shared flag so onResume does not redraw the same count again.
                    if (AppConstants.favoriteChanged) {
                        AppConstants.favoriteChanged = false;
                    }
                    favoriteCell.setSmall(AppConstants.favoriteCount + "条");
                    break;
                case "broadcast_action_update_follow": //关注（更新数量）
                    KJLoger.log(logTag, "收到广播：User_follow=" + AppConstants.followCount);
                    attentionCell.setSmall(AppConstants.followCount + "个");
                    break;
                case "ACTION_REMOVE_DOWNLOADED":
                case "ACTION_FINISH":
                    // The cache is marked stale first. The scan runs now only if the page is
                    // visible and resumed, otherwise onResume or onHiddenChanged picks it up.
                    needRefresh = true;
                    if (pageShowing && isResumed()) {
                        loadCacheSize();
                    }
                    break;
                case "broadcast_action_update_nickName": //用户昵称变化
                    updateUserName();
                    break;
                default:
                    break;
            }
        }
    }

    //拍完照和相册获取照片的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first chain reacts to result codes: 422 from account management reloads the avatar
        // from Usr_iconUrl, 101 from any request redraws the user views, and 401 from the VIP page
        // refreshes VIP status. The switch below runs independently on the request code.
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "--resultCode--" + resultCode + "  requestCode--" + requestCode);
        if (requestCode == REQUEST_USER_MANAGE && resultCode == 422) {
            KJLoger.log(logTag, "--resultCode--" + resultCode);
            KJLoger.log(logTag, "更新头像:地址为：" + AppConstants.Usr_iconUrl);
            ImageLoader.with(getActivity()).load(AppConstants.Usr_iconUrl)
                    .apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).into(avatarImage);
        } else if (resultCode == 101) {
            refreshUserViews();
        } else if (requestCode == REQUEST_VIP && resultCode == 401) {
            requestVipStatus();
        }
        // True when no Intent came back. For the camera request, this is the case that starts the
        // crop from photoUri. The gallery request needs a non-null Intent to read its Uri.
        boolean isData = data == null;
        KJLoger.log(logTag, "=======t======" + isData);
        switch (requestCode) {
            case REQUEST_TAKE_CAMERA:
                KJLoger.log(logTag, "刚拍好的图片进行剪裁");
                if (isData) {
                    // Hands the captured photo's Uri to startUriFragment, logged as the crop step.
                    HttpUtil.startUriFragment(this, photoUri);
                }
                break;
            case REQUEST_CUT_CAMERA:
                KJLoger.log(logTag, "--剪裁后----data--" + data);
                if (data != null) {
                    // The crop result is read from crop.jpg under the files path. If the file is
                    // missing, the method returns and nothing is uploaded.
                    File dir = new File(ImageCaptureUtil.getFilesPath() + File.separator, "crop.jpg");
                    if (!dir.exists()) {
                        return;
                    }
                    HttpUtil.uploadAvatarFile(getActivity(), dir, new HttpCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // The upload callback may run off the main thread, so the avatar is
                            // loaded through runOnUiThread. Nothing is done if the fragment
                            // has been detached by the time the upload finishes.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // Stores the current time in milliseconds under image_time in the
                            // UserInfo preferences before the new avatar is shown.
                            PreferenceHelper.write(activity, "UserInfo", "image_time", System.currentTimeMillis() + "");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.with(activity)
                                            .load(url).apply(MyUtil.getImageOptions(13)).into(avatarImage);
                                }
                            });
                        }

                    });
                }
                break;
            case REQUEST_TAKE_GALLERY:
                KJLoger.log(logTag, "本地图片进行剪裁");
                if (!isData) {
                    // The gallery Uri comes from the returned Intent and goes to the same crop
                    // step as a camera capture.
                    HttpUtil.startUriFragment(this, data.getData());
                }
                break;
        }
    }
}
