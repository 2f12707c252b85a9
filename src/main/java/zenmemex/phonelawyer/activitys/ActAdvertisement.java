/*
 * Shows a full-screen advertisement image for a short countdown and then opens MainActivity.
 * initWidget reads the ad bean and jump extras from the launching intent, chooses an image by
 * screen height and loads it with Glide. The 3-second countdown in startTimer begins only after
 * the image is ready and a further second has passed. If the ad cannot be shown, initWidget falls
 * back to launchMain at once. Otherwise the screen is left when the countdown ends, when the timer
 * area is tapped, or when the image is tapped; taps call cancelTimer first and the countdown
 * checks timerCancelled, so only one of these launches the next screen.
 */
package zenmemex.phonelawyer.activitys;

import com.bumptech.glide.request.transition.Transition;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.BitmapCache;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;

import notchtools.geek.com.notchtools.NotchTools;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * 功能描述: 广告页
 **/
public class ActAdvertisement extends BaseSecondActivity {

    @BindView(id = R.id.timer_lay, click = true)
    public View timerLayout;
    @BindView(id = R.id.timer)
    public TextView timerView;
    @BindView(id = R.id.imageId, click = true)
    public ImageView adImage;

    /**
     * Tab index forwarded to MainActivity. It starts at 0 and is overwritten only when the image's
     * jump intent has no target component, taking that intent's value or -1.
     */
    public int changeTo;
    public int childPosition;

    public ActivityInfoBean adBean;

    public String   intentId;
    /**
     * Set from the launching intent's "jump" extra; when true, launchMain forwards intentId and
     * intentType.
     */
    public boolean  jumpRequested;
    public String   intentType;
    public CountDownTimer countDownTimer;
    public final int  durationSeconds = 3;
    public final long durationMillis = 3000;
    /**
     * Starts at 3, goes down by one on each tick and is shown in timerView.
     */
    public int remainingSeconds = durationSeconds;
    /**
     * Once true, neither onFinish nor its delayed runnable calls launchMain; nothing resets it.
     */
    public boolean timerCancelled;

    /**
     * Nulls countDownTimer as well as cancelling it, so a tick already queued sees null in onTick
     * and returns without touching the label.
     */
    public final void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timerCancelled = true;
    }

    /**
     * Jump extras are forwarded only when jumpRequested. changeTo starts at 0, so the changeTo
     * extras are added unless widgetClick stored a negative value such as the -1 default.
     */
    public final void launchMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        if (jumpRequested) {
            Uri data = getIntent().getData();
            KJLoger.log(TAG, "data=" + data);
            intent.putExtra("id", intentId);
            intent.putExtra("type", intentType);
            intent.putExtra("jump", true);
        }
        if (changeTo >= 0) {
            intent.putExtra("fromAdvertise", true);
            intent.putExtra("changeTo", changeTo);
            intent.putExtra("childPosition", childPosition);
        }
        startActivity(intent);
        finish();
    }

    public final void startTimer() {
        // Ticks every 1000 ms over durationMillis.
        countDownTimer = new CountDownTimer(durationMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                KJLoger.log(TAG, "onTick=" + millisUntilFinished);
                if (countDownTimer == null) {
                    return;
                }
                remainingSeconds--;
                MyUtil.setTextSafe(timerView, String.valueOf(remainingSeconds));

            }

            @Override
            public void onFinish() {
                if (countDownTimer != null && !timerCancelled) {
                    // Example: if only one tick ran, remainingSeconds is 2, so the label is forced
                    // to "1" and launchMain waits another 1000 ms; if it is already 1, the jump
                    // happens at once.
                    if (remainingSeconds > 1) {
                        // 不足1秒 也要等待1秒  正好显示"1" 然后跳转
                        MyUtil.setTextSafe(timerView, String.valueOf(1));
                        timerView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again because the timer or image may be tapped during
                                // the extra second.
                                if (!timerCancelled) {
                                    launchMain();
                                }
                            }
                        }, 1000);
                    } else {
                        launchMain();
                    }
                }

            }
        };
        countDownTimer.start();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        if (intent == null) {
            launchMain();
        }
        adBean = (ActivityInfoBean) intent.getSerializableExtra("bean");
        jumpRequested = intent.getBooleanExtra("jump", false);
        MyUtil.setTextSafe(timerView, String.valueOf(remainingSeconds));
        KJLoger.log(TAG, "jump=" + jumpRequested);
        intentId = intent.getStringExtra("id");
        KJLoger.log(TAG, "id=" + intentId);
        intentType = intent.getStringExtra("type");
        // 图片加载成功后才开始计时
        if (adBean == null || !MyUtil.isValidActivityInfo(adBean) || MyUtil.isEmptyValue(adBean.getImgList())) {
            launchMain();
            return;
        }
        // 判断屏幕高度
        boolean isBig = MyUtil.getScreenHeight(getActivity()) > 1920;
        // The screen-height test above is passed to getImageUrl as its size flag.
        Object imageUrl = MyUtil.getImageUrl(adBean, isBig);
        if (MyUtil.isEmptyValue(imageUrl)) {
            launchMain();
            return;
        }

        // 有缓存的图片时直接使用
        if (BitmapCache.cachedBitmap != null) {
            KJLoger.log(TAG, "加载bitmap");
            imageUrl = BitmapCache.cachedBitmap;
        } else {
            // Without a cached bitmap the cache is cleared before loading; onDestroy clears it
            // again.
            BitmapCache.clearCache();
        }

        com.bumptech.glide.Glide.with(getActivity()).load(imageUrl).into(new DrawableImageViewTarget(adImage) {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                // The countdown starts one second after the image is shown, so the ad stays up for
                // that second plus the countdown; if Glide delivers no resource, no timer starts.
                adImage.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startTimer();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate for the theme to apply to the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no launch fires after destruction, then drops the shared bitmap
        // cache.
        cancelTimer();
        BitmapCache.clearCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so key presses are not handled here.
        return false;
    }

    @Override
    public void setRootView() {
        super.setRootView();
        try {
            // requestWindowFeature has to come before setContentView; a failure is ignored so the
            // layout is still set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        setContentView(R.layout.act_advertisement);
        NotchTools.o().p(false).e(this, null);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imageId:
                if (adBean == null) {
                    return;
                }
                MyUtil.resetLastClickTime();
                ActivityInfoBean.Notice notice = adBean.getNotice();
                if (notice == null) {
                    return;
                }
                // Ads without a jump target ignore the tap and the countdown keeps running.
                if (!notice.isJump()) {
                    return;
                }
                // Cancelled before navigating so the countdown cannot also launch MainActivity.
                cancelTimer();
                String resId = notice.getResId();
                int resType = notice.getResType();

                SaEventTracker.trackNoticeClick(notice);
                Intent intent;
                if (notice.gotoList()) {
                    intent = MyUtil.createBookListIntent(getActivity(), resType, true);
                } else {
                    intent = MyUtil.createJumpIntent(getActivity(), resType, resId, "", "", "", false, true);
                }

                // An intent without a component is not started; its changeTo and childPosition
                // extras (default -1) are handed to launchMain instead.
                if (intent == null || intent.getComponent() == null) {
                    if (intent != null) {
                        changeTo = intent.getIntExtra("changeTo", -1);
                        childPosition = intent.getIntExtra("childPosition", -1);
                    }
                    launchMain();
                    return;
                }
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);

                // MainActivity is placed below the target screen, so leaving the target returns to
                // MainActivity.
                startActivities(new Intent[] {mainIntent, intent});
                finish();
                break;

            case R.id.timer_lay:
                cancelTimer();
                launchMain();
                break;
            default:
                break;
        }
    }

}
