/*
 * Shows a centred promotional image dialog whose close button stays invisible until the image has
 * loaded. bindActivityInfo keeps the data's notice and loads the first image with Glide; the
 * notice then decides what a tap on the image does. A tap on a jumpable notice is tracked, then
 * either forwarded as a tab change to the PositionListener or handed to MyUtil.createIntent, and
 * the dialog closes. Taps on the image without a jumpable notice leave it open.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * 活动信息窗口
 */
public class ActivityInfoDialog extends Dialog implements View.OnClickListener {

    // 上下文
    public Context context;
    // 活动图片
    public ImageView topImage;
    // 关闭
    public View closeButton;
    // 通知
    public ActivityInfoBean.Notice notice;

    /**
     * Receives the tab and child position when a list-type notice resolves to an intent without a
     * component. It may stay null, in which case that tap only dismisses the dialog.
     */
    public NoticeDialog.PositionListener changeListener;

    public interface ActivityTabListener {
        void onTabChanged(int groupPostion, int type);
    }

    public void setOnChangeListener(NoticeDialog.PositionListener changeListener) {
        this.changeListener = changeListener;
    }

    public ActivityInfoDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    /**
     * Runs initView at once, so all views exist before bindActivityInfo is called.
     */
    public ActivityInfoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        // 加载布局
        initView();
    }

    public final void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.activity_info_dialog, null);
        setContentView(contentView);
        // 触摸窗口外部时取消显示
        setCanceledOnTouchOutside(true);
        // 设置dialog居中显示
        getWindow().setGravity(Gravity.CENTER);

        topImage = (ImageView) findViewById(R.id.activity_top);
        topImage.setOnClickListener(this);

        // 关闭按钮
        closeButton = findViewById(R.id.close);
        // Guarded because findViewById returns null when the inflated layout has no view with this
        // id; then no click listener is attached.
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        // Stays hidden until Glide reports the image ready, so the close button appears only
        // together with the image.
        MyUtil.setVisibilityIfChanged(closeButton, View.INVISIBLE);
    }

    /**
     * 数据绑定 显示
     *
     * @param data 页面信息
     */
    public void bindActivityInfo(ActivityInfoBean data) {
        if (data == null) {
            return;
        }
        // 通知
        notice = data.getNotice();

        // The notice was already kept above, so even when these checks stop the image load, a
        // later tap on the image still acts on that notice.
        if (!MyUtil.isValidActivityInfo(data)) {
            // 页面信息不可用
            return;
        }
        // 图片列表
        List<ActivityInfoBean.Image> imgList = data.getImgList();
        if (MyUtil.isEmptyValue(imgList)) {
            // 图片列表 是空的
            return;
        }
        // 第一张图片
        ActivityInfoBean.Image image = imgList.get(0);
        // Only index 0 of the list is used and any further images are ignored. An empty first
        // entry or an empty URL leaves the image unloaded and the close button invisible.
        if (MyUtil.isEmptyValue(image) || MyUtil.isEmptyValue(image.getImgUrl())) {
            // 该条图片 是空的
            return;
        }
        // Loads into topImage through a DrawableImageViewTarget so that onResourceReady can reveal
        // the close button once the drawable is set. A load that never succeeds leaves the button
        // invisible.
        com.bumptech.glide.Glide.with(context).load(image.getImgUrl()).into(new DrawableImageViewTarget(topImage) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                // 资源已准备
                MyUtil.setVisibilityIfChanged(closeButton, View.VISIBLE);
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the image has branching logic. Any other clicked view, such as the close button,
        // falls straight through to dismiss.
        if (v.getId() == R.id.activity_top) {
            // 点击顶部
            if (notice == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            MyUtil.resetLastClickTime();
            if (notice == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Non-jump notices leave the dialog open. Each early return still reports the click to
            // Sensors Data before leaving.
            if (!notice.isJump()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String resId = notice.getResId();
            int resType = notice.getResType();
            // SA
            SaEventTracker.trackNoticeClick(notice);
            // 跳转
            if (notice.gotoList()) {
                // List-type notices build a book-list intent for resType, but it is not started
                // here. When the intent carries no component, its changeTo and childPosition
                // extras (-1 if absent) are forwarded as a tab switch.
                Intent intent = MyUtil.createBookListIntent(context, resType, false);
                if (intent.getComponent() == null) {
                    // 跳转到其他一级tab
                    int changeTo = intent.getIntExtra("changeTo", -1);
                    int childPosition = intent.getIntExtra("childPosition", -1);
                    if (changeListener != null) {
                        changeListener.onPositionSelected(changeTo, childPosition);
                    }
                }
            } else {
                // Other notices go through MyUtil.createIntent with the resource type and id; its
                // result is not used here.
                MyUtil.createIntent(context, resType, resId, "", "", "", false);
            }
        }
        // Reached by the close button and by jumpable notices; both dismiss before the click is
        // reported.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
