/*
 * Presents a full-screen popup with four share targets and runs a share through the UMeng share
 * SDK. The constructor needs an Activity; initView sets up the SDK handle, inflates the panel and
 * wires every button. showShareDialog checks the network, opens the panel at the bottom and
 * records a click event. A tap on a target checks that its app is installed, then builds either a
 * web link or a text-and-image share from shareModel. It shows a progress indicator and starts the
 * share with shareListener. Each result callback hides the progress, shows a toast and dismisses
 * the popup on the UI thread; only a successful share notifies resultListener. The scaled share
 * image is cached back into shareModel so it is scaled only once.
 */
package zenmemex.phonelawyer.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import listener.SharePopListener;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.sa.ShareStatus;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 分享窗口，支持微信、朋友圈、微博和QQ分享
 */
public class ShareDialog extends PopupWindow {
    public String logTag="--SharePop--";
    public Activity activity;
    public  UMShareAPI shareApi;
    public ShareModel shareModel;
    public SHARE_MEDIA shareMedia;
    public SharePopListener showListener;
    public OnShareResultListener resultListener;
    public KProgressHUD progressHud;


    public interface OnShareResultListener{
        void onShareResult(SHARE_MEDIA shareMedia);
    }

    public ShareDialog(Context context, ShareModel model, SharePopListener showListener ){
        super(context);
        // A null context returns early, leaving activity and shareApi null and no content view
        // set.
        if(context==null){
            return;
        }
        // The context is cast to Activity, so any other Context type throws ClassCastException
        // here.
        this.activity=(Activity)context;
        this.shareModel =model;
        this.showListener=showListener;
        initView();
    }

    /**
     * Same as the three-argument constructor, plus a listener called only after a successful
     * share.
     */
    public ShareDialog(Context context, ShareModel model, SharePopListener showListener, OnShareResultListener resultListener){
        this(context,model,showListener);
        this.resultListener=resultListener;
    }


    //超过360x480的图片缩放到360x480
    public Bitmap scaleBitmap(Bitmap bitmap){
        int width= bitmap.getWidth();
        int height= bitmap.getHeight();
        // Only images under 360 wide and under 480 high are returned unchanged; anything else is
        // scaled to fit within 360x480, keeping its aspect ratio. A 720x480 image gets scale 0.5.
        if (width<360&&height<480){
            return  bitmap;
        }
        float wScale=(float)360/width;
        float hScale=(float)480/height;
        float scale=Math.min(wScale,hScale);
        Matrix matrix=new Matrix();
        matrix.postScale(scale,scale);
         // createBitmap with the scale matrix returns a new, filtered bitmap of the scaled size;
         // the caller gets that copy, not the input.
         bitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
        return  bitmap;
    }
    /**
     * Shared by the four target buttons; the view id picks the platform, and a missing target app
     * ends the tap with a toast before any progress is shown.
     */
    public View.OnClickListener shareClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //过滤是否安装了微信/QQ/微博客户端
            ShareAction action=new ShareAction(activity);
            switch (v.getId()) {
                case R.id.reader_share_qqId:
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
                        MyUtil.showToastOnMain(activity, "请先安装QQ客户端");
                        return;
                    }
                    action.setPlatform(SHARE_MEDIA.QQ);
                    break;
                case R.id.reader_share_weixin_friendId:
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                        MyUtil.showToastOnMain(activity, "请先安装微信客户端");
                        return;
                    }
                    action.setPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.reader_share_weiboId:
                    if (!shareApi.isInstall(activity, SHARE_MEDIA.SINA)) {
                        MyUtil.showToastOnMain(activity, "请先安装微博客户端");
                        return;
                    }
                    action.setPlatform(SHARE_MEDIA.SINA);
                    break;
                case R.id.reader_share_pengyouquanId:
                    // For the moments target the platform is set before the install check; on
                    // failure the action is simply discarded.
                    action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);

                    if (!shareApi.isInstall(activity,SHARE_MEDIA.WEIXIN)){
                        MyUtil.showToastOnMain(activity,"请先安装微信客户端");
                        return;
                    }
                    break;
            }

            // onShow also fires when the panel opens, so the listener sees it again for each share
            // attempt.
            if (showListener!=null){
                showListener.onShow();
            }
            // Each branch of shareListener hides this indicator again.
            showProgress("加载中...");

            UMWeb web=new UMWeb(shareModel.getTargetUrl());
            if (shareModel.getTitle()!=null){
                action.withSubject(shareModel.getTitle());
                web.setTitle(shareModel.getTitle());
            }

            UMImage image=buildImage(activity,shareModel.getResource());
            image.compressStyle = UMImage.CompressStyle.SCALE;


            //新浪微博要单独处理 微信、朋友圈、QQ分享网页加内容、题目、图片
            if (action.getPlatform()==SHARE_MEDIA.SINA){
                action.withText(shareModel.getTitle()+":"+shareModel.getText()+shareModel.getTargetUrl());
                action.withMedia(image);
            }else {
                web.setThumb(image);
                web.setDescription(shareModel.getText());
                action.withMedia(web);
            }
            // The platform is reported before the share starts, and again from
            // shareListener.onStart.
            if (showListener!=null){
                showListener.onResult(action.getPlatform());
            }


            action.setCallback(shareListener).share();
            // The start event is tracked right after share is invoked, before any result arrives.
            SaEventTracker.trackShare(shareModel,action,ShareStatus.START_SHARE);
        }
    };
    /**
     * Turns the model resource into a share image. A Bitmap is scaled the first time and stored
     * back with hasDecode set; once hasDecode is true, the bitmap passed in is wrapped as it is.
     * An Integer is used as a resource id and a String is handed to UMImage directly. Null or any
     * other type falls back to the app share logo.
     */
    public final UMImage buildImage(Context context,Object res){
        if (res instanceof Bitmap){
            if (shareModel.isHasDecode()){
                return new UMImage(context,(Bitmap)res);
            }else {
                Bitmap bitmap=scaleBitmap((Bitmap) res);
                shareModel.setShareBitmap(bitmap);
                shareModel.setHasDecode(true);
                return new UMImage(context,bitmap);
            }

        }else if (res instanceof Integer){
             return  new UMImage(context,(Integer)res);
        }else if (res instanceof  String){
            return new UMImage(context, (String) res);
        }
        return  new UMImage(context, R.mipmap.share_logo);
    }

    /**
     * Receives the SDK share callbacks. onStart records the platform that getShareMedia later
     * returns. The result, error and cancel callbacks each hide the progress, show a toast and
     * dismiss the popup. Only a success notifies resultListener and tracks a success event.
     */
    public UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart( SHARE_MEDIA share_media) {
            if (showListener!=null){
                showListener.onResult(share_media);
            }
            shareMedia=share_media;
        }

        @Override
        public void onResult( SHARE_MEDIA share_media) {
            hideProgress();
            KJLoger.log(logTag,"分享成功"+"--share_media--"+share_media);
            dismissOnUiThread();
            MyUtil.showToastOnMain(activity,"分享成功");
            if (resultListener!=null){
                resultListener.onShareResult(share_media);
            }
            SaEventTracker.trackShare(shareModel,new ShareAction(activity).setPlatform(share_media),ShareStatus.SHARE_SUCCEED);
        }

        @Override
        public void onError( SHARE_MEDIA share_media, Throwable throwable) {
            hideProgress();
            KJLoger.log(logTag,"--分享失败-- "+"-- share_media = "+share_media+" --throwable "+throwable.getMessage());
            MyUtil.showToastOnMain(activity,"分享失败");
            dismissOnUiThread();
        }

        @Override
        public void onCancel( SHARE_MEDIA share_media) {
            hideProgress();
            KJLoger.log(logTag,"分享取消了"+"--share_media--"+share_media);
            MyUtil.showToastOnMain(activity,"分享取消");
            dismissOnUiThread();
        }
    };



    /**
     * Posts dismiss to the Activity UI thread, so SDK callbacks arriving on another thread can
     * still close the popup; with no activity it does nothing.
     */
    public final void dismissOnUiThread(){
        if (activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
    public SHARE_MEDIA getShareMedia(){
        return shareMedia;
    }


    public final void initView(){

        // Enables authorization when fetching user info for every share made through this shared
        // SDK handle.
        shareApi=UMShareAPI.get(activity);
        UMShareConfig config=new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi.setShareConfig(config);
        View view =LayoutInflater.from(activity).inflate(R.layout.share_pop_lay, null);
        int height = DensityUtils.getScreenH(activity);
        int stateHeight= MyUtil.getStatusBarHeight(activity,"px");
        // Matching the parent on both axes makes the popup cover the screen; the dismissId view
        // and the cancel button both close it.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Forwards every dismissal, whatever triggered it, to showListener.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (showListener!=null){
                    showListener.onDissmiss();
                }
            }
        });
        view.findViewById(R.id.reader_share_cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.dismissId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        view.findViewById(R.id.reader_share_pengyouquanId).setOnClickListener(shareClickListener);
        view.findViewById(R.id.reader_share_weixin_friendId).setOnClickListener(shareClickListener);
        view.findViewById(R.id.reader_share_weiboId).setOnClickListener(shareClickListener);
        view.findViewById(R.id.reader_share_qqId).setOnClickListener(shareClickListener);

        this.setOutsideTouchable(true);
        // A non-null background lets the popup react to outside touches on platforms where
        // PopupWindow requires one for that.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        this.setAnimationStyle(R.style.popupAnimation);


    }

    /**
     * Without a network connection it shows a toast and returns without opening the panel or
     * tracking anything.
     */
    public void showShareDialog(View shareView){
        if (activity!=null&&!MyUtil.isNetworkConnected(activity)){
            MyUtil.showToast(activity,R.string.no_intnet_tips);
            return;
        }
        if (showListener!=null){
            showListener.onShow();
        }
        this.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
        // The click event is tracked with a null action because no platform has been chosen yet.
        SaEventTracker.trackShare(shareModel,null,ShareStatus.CLICK_SHARE);
    }

    /**
     * Creates the progress indicator once and reuses it, updating only its label on later calls.
     */
    public void showProgress(String message){
        if (progressHud ==null){
            progressHud =KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(message);
        }else {
            progressHud.setLabel(message);
        }
        progressHud.show();
    }
    /**
     * Dismisses only an indicator that exists and is showing, so it can be called from every
     * callback without checks.
     */
    public void hideProgress(){
        if (progressHud!=null&&progressHud.isShowing()){
            progressHud.dismiss();
        }
    }

}
