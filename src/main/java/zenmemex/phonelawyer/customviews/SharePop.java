/*
 * Shows a full-screen, bottom-anchored share dialog that sends a ShareModel's link, title, text
 * and image to one of four social platforms through the Umeng share SDK, and reports click, start
 * and success events to SaEventTracker. The constructors that take a model store the activity and
 * run initView, which sets up the window and wires the four platform buttons to
 * shareClickListener. A click checks that the chosen app is installed, builds plain text plus an
 * image for Weibo or a web card with a thumbnail for the rest, and passes shareListener to the
 * SDK. Its callbacks close the dialog through dismissAll. showShare opens the dialog, but not when
 * the device is offline.
 */
package zenmemex.phonelawyer.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import listener.SharePopListener;

import java.lang.reflect.Field;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.sa.ShareStatus;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;

public class SharePop extends Dialog {
    public String tag = "--SharePop--";

    public ShareModel shareModel;
    public Activity activity;
    public SharePopListener popCallback;
    public UMShareAPI shareApi;
    public boolean enabled = true;
    /**
     * Only read in shareListener.onResult, so it fires on success and never on error or cancel.
     */
    public ShareResultCallback resultCallback;

    /**
     * Leaves activity, model, callbacks and shareApi unset and does not inflate the share layout.
     */
    public SharePop(Context context, int themeResId) {
        super(context, themeResId);
    }

    // 创建社交接口
    public SharePop(Context me, ShareModel shareModel, SharePopListener callback) {
        super(me, R.style.my_dialog);
        // A null context skips every assignment and initView; any other non-Activity context fails
        // the cast below with ClassCastException.
        if (me == null) return;
        this.activity = (Activity) me;
        this.shareModel = shareModel;
        this.popCallback = callback;
        initView();
    }

    public SharePop(Context me, ShareModel shareModel, SharePopListener callback, ShareResultCallback resultCallback) {
        super(me, R.style.my_dialog);
        if (me == null) return;
        this.activity = (Activity) me;
        this.shareModel = shareModel;
        this.popCallback = callback;
        initView();
        // Assigned after initView, which is enough because it is only read later, inside SDK
        // callbacks.
        this.resultCallback = resultCallback;
    }

    // 制作图片
    public final UMImage createUMImage(Context me, Object imgObj) {
        if (imgObj instanceof Bitmap) {
            if (shareModel.isHasDecode()) {
                //已经压缩 就不重复压缩了
                return new UMImage(me, (Bitmap) imgObj);
            }
            Bitmap fitSize = scaleBitmap((Bitmap) imgObj);
            // Stores the scaled copy and the flag on the model, so a later call with a Bitmap goes
            // through the branch above without scaling again.
            shareModel.setShareBitmap(fitSize);
            shareModel.setHasDecode(true);
            return new UMImage(me, fitSize);
        } else if (imgObj instanceof Integer) {
            return new UMImage(me, (Integer) imgObj);
        } else if (imgObj instanceof String) {
            return new UMImage(me, (String) imgObj);
        } else {
            return new UMImage(me, R.mipmap.share_logo);
        }
    }

    // 缩小图片
    public Bitmap scaleBitmap(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        // Skips scaling only when both sides are under 360x480; 300x600 is still scaled to
        // fit within 360x480.
        if (w < 360 && h < 480) {//如果宽度和高度都小于 就不缩放了
            return bm;
        }
        int newWidth = 360;
        int newHeight = 480;
        // Both axes use the smaller factor, so the aspect ratio is kept: 720x1280 becomes
        // 270x480 (x0.375 on both sides).
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        // One side always reaches its limit, so the factor is at most 1; 360x100 gives exactly 1.0
        // (min of 1.0 and 4.8) and keeps the size.
        float scale = Math.min(scaleWidth, scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
    }

    /**
     * initView gives this listener only to the four platform buttons. Each case sets the platform
     * and, if the app is missing, shows a toast and returns before any content is built.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v_) {
            ShareAction shareAction = new ShareAction(activity);
            switch (v_.getId()) {
                case R.id.reader_share_pengyouquanId: {
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    // WeChat Moments is checked against WEIXIN, because both targets are served by
                    // the same WeChat client.
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                        MyUtil.showToastOnMain(activity, "请先安装微信客户端");
                        // The analytics click is recorded before each early return, so clicks that
                        // end in a toast are still counted.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v_);
                        return;
                    }
                    break;
                }
                case R.id.reader_share_weiboId: {

                    shareAction.setPlatform(SHARE_MEDIA.SINA);
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.SINA)) {
                        MyUtil.showToastOnMain(activity, "请先安装微博客户端");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v_);
                        return;
                    }
                    break;
                }
                case R.id.reader_share_weixin_friendId: {
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                        MyUtil.showToastOnMain(activity, "请先安装微信客户端");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v_);
                        return;
                    }
                    break;
                }
                case R.id.reader_share_qqId: {
                    shareAction.setPlatform(SHARE_MEDIA.QQ);
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
                        MyUtil.showToastOnMain(activity, "请先安装QQ客户端");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v_);
                        return;
                    }
                    break;
                }
            }
            // Fires only after the install check has passed, before the share content is built.
            if (popCallback != null) {
                popCallback.onShow();
            }
            UMImage image;
            UMWeb web = new UMWeb(shareModel.getTargetUrl());
            // A null title leaves both the subject and the web title unset, while the URL card is
            // still built.
            if (shareModel.getTitle() != null) {
                shareAction.withSubject(shareModel.getTitle());
                web.setTitle(shareModel.getTitle());
            }

            image = createUMImage(activity, shareModel.getResource());
            image.compressStyle = UMImage.CompressStyle.SCALE;

            if (shareAction.getPlatform() == SHARE_MEDIA.SINA) {
                // The text is built by plain concatenation, with no separator before the URL:
                // title T, text B and URL U give "T:BU". Null parts become the string "null".
                String shareText = shareModel.getTitle() + ":" + shareModel.getText() + shareModel.getTargetUrl();
                shareAction.withText(shareText);
                shareAction.withMedia(image);
            } else {
                // Every other platform gets a link card, with the image as its thumbnail and the
                // model's text as its description.
                web.setThumb(image);
                web.setDescription(shareModel.getText());
                shareAction.withMedia(web);
            }
            // Runs before share() is called, so the platform is reported even if the share later
            // fails or is cancelled.
            if (popCallback != null) {
                //分享前回调
                popCallback.onResult(shareAction.getPlatform());
            }
            shareAction.setCallback(shareListener).share();
            // A model whose URL is the app's own share URL is tracked as an app share; every other
            // model is tracked as a content share.
            if (hasDefaultUrl()) {
                SaEventTracker.trackAppShare(shareAction, ShareStatus.START_SHARE);
            } else {
                SaEventTracker.trackShare(shareModel, shareAction, ShareStatus.START_SHARE);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v_);
        }
    };

    /**
     * Receives the SDK's outcome for the share started in shareClickListener. Success, error and
     * cancel all close the dialog through dismissAll.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            KJLoger.log(tag, "分享成功--share_media--" + share_media);
            dismissAll();
            MyUtil.showToastOnMain(activity, "分享成功");
            if (null != resultCallback) {
                resultCallback.onShareResult(share_media);
            }
            if (hasDefaultUrl()) {
                // A fresh ShareAction carrying only the platform is built for tracking, because
                // the one used for the share is not kept.
                SaEventTracker.trackAppShare(new ShareAction(activity).setPlatform(share_media), ShareStatus.SHARE_SUCCEED);
            } else {
                SaEventTracker.trackShare(shareModel, new ShareAction(activity).setPlatform(share_media), ShareStatus.SHARE_SUCCEED);
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Errors only log, toast and close the dialog; resultCallback is not notified and
            // nothing is tracked.
            KJLoger.log(tag, "--分享失败-- -- share_media = " + share_media + " --throwable " + throwable.getMessage());
            MyUtil.showToastOnMain(activity, "分享失败");
            dismissAll();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            KJLoger.log(tag, "分享取消了--share_media--" + share_media);
            dismissAll();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    // 放回值回调
    public interface ShareResultCallback {
        public void onShareResult(SHARE_MEDIA platform);
    }

    /**
     * Notifies popCallback directly, then dismisses through runOnUiThread so the dismissal happens
     * on the main thread whichever thread calls this. The dismiss listener set in initView calls
     * onDissmiss again when the dialog closes.
     */
    public final void dismissAll() {
        if (popCallback != null) {
            popCallback.onDissmiss();
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharePop.this.dismiss();
                }
            });
        }
    }

    /**
     * Needs activity already set, since the SDK instance, the inflater and the window setup all
     * use it.
     */
    public final void initView() {
        this.shareApi = UMShareAPI.get(activity);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi.setShareConfig(config);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.share_pop_lay, null);
        setContentView(contentView);

        DensityUtils.getScreenH(activity);
        MyUtil.getStatusBarHeight(activity, "px");
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The window fills the screen and sits at the bottom; the popupAnimation style supplies
        // the enter and exit animations.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        win.setGravity(Gravity.BOTTOM);
        win.setAttributes(lp);
        win.setWindowAnimations(R.style.popupAnimation);

        // Covers every way of closing, including the cancel buttons, touches outside and back,
        // because each one goes through dismiss.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (null != popCallback) {
                    popCallback.onDissmiss();
                }
            }
        });

        // From API 21 the status bar becomes translucent with color 0, and from API 24 a hidden
        // DecorView field is set to transparent by reflection. Any exception from that lookup is
        // ignored, leaving the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //占用透明状态栏
            win.setStatusBarColor(0);
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
                } catch (Exception e) {
                }
            }
        }
        contentView.findViewById(R.id.reader_share_cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Both this view and the cancel button only dismiss; neither starts a share.
        contentView.findViewById(R.id.dismissId).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView.findViewById(R.id.reader_share_pengyouquanId).setOnClickListener(shareClickListener);
        contentView.findViewById(R.id.reader_share_weixin_friendId).setOnClickListener(shareClickListener);
        contentView.findViewById(R.id.reader_share_weiboId).setOnClickListener(shareClickListener);
        contentView.findViewById(R.id.reader_share_qqId).setOnClickListener(shareClickListener);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns false for a null model or a null URL; otherwise it compares the URL with
     * ApiUrls.APP_SHARE_URL by equals.
     */
    public final boolean hasDefaultUrl() {
        if (shareModel == null || shareModel.getTargetUrl() == null) {
            return false;
        }
        return shareModel.getTargetUrl().equals(ApiUrls.APP_SHARE_URL);

    }

    /**
     * The network check only runs when activity is set; with a null activity the dialog is tracked
     * and shown anyway.
     */
    public void showShare(View parent) {
        if (activity != null && !MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return;
        }
        if (hasDefaultUrl()) {
            // No platform has been chosen yet, so the click event is tracked with a null
            // ShareAction.
            SaEventTracker.trackAppShare(null, ShareStatus.CLICK_SHARE);
        } else {
            SaEventTracker.trackShare(shareModel, null, ShareStatus.CLICK_SHARE);
        }

        show();
    }
}
