/*
 * Loading overlay that switches between a spinner with tip text, an empty-data layout, a
 * no-network layout and a request-failed state, all from one inflated layout. Callers pick the
 * state through showLoading, showEmptyState or showEmptyWithTips, and showRequestError or
 * setRequstErr. setLoadingState keeps the spinner animation in step with the image's visibility.
 * requestFailed is set by showRequestError and enables a pull-down gesture that calls the
 * RefreshListener; it is cleared whenever the view is set to GONE.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import loading.SpinnerDrawable;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 网络请求加载动画view
 */
public class MyProgressDialog extends RelativeLayout {

    public TextView tipsText;
    public ImageView loadingImage;
    public SpinnerDrawable spinnerDrawable;
    public Animatable animatable;
    // 数据为空界面相关
    public View emptyLayout, emptyLayoutParent;
    public TextView emptyContentText, emptyTitleText;
    public ImageView emptyImage;
    public View noNetworkLayout;

    public View resetLayout;
    public Context context;
    /**
     * emptyVisible records the last setEmptyVisible value; requestFailed gates the pull-to-refresh
     * handling in onTouchEvent.
     */
    public boolean emptyVisible, requestFailed;

    public MyProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyProgressDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyProgressDialog(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Inflated without a root and then added as a child of this layout, so the lookups below
        // run on the detached view first.
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
                null);
        noNetworkLayout = v.findViewById(R.id.no_intenet_layId);
        // 什么都没有的界面。
        emptyLayout = v.findViewById(R.id.emptyLayId);
        emptyLayoutParent = v.findViewById(R.id.empty_lay_parent);
        resetLayout = v.findViewById(R.id.reset_parent);
        loadingImage = (ImageView) v.findViewById(R.id.img);
        emptyImage = (ImageView) v.findViewById(R.id.empty_image); // 中间图片
        tipsText = (TextView) v.findViewById(R.id.tipTextView);
        emptyContentText = (TextView) v.findViewById(R.id.empty_contentId);
        emptyTitleText = (TextView) v.findViewById(R.id.empty_titleId);
        tipsText.setText("加载中");

        // Starts in the spinner state when online; offline, it hides the spinner and shows the
        // no-network layout.
        updateNetworkState(context);

        addView(v);
    }

    public boolean isEmptyVisible() {
        return emptyVisible;
    }

    /**
     * Always makes this overlay visible first. With false it then hides it again through hide(),
     * which also clears requestFailed, and collapses the empty layout.
     */
    public void setEmptyVisible(boolean value) {
        this.emptyVisible = value;

        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }

        if (value) {
            if (emptyLayout.getVisibility() == View.GONE) {
                emptyLayout.setVisibility(View.VISIBLE);
                requestLayout();
            }
            // While the empty layout shows, the no-network layout follows the current connection.
            updateNoNetwork();
        } else {
            hide();
            if (emptyLayout.getVisibility() == View.VISIBLE)
                emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示数据为空界面及提示文字，如需设置标题，在调用该方法前调用 MyProgressDialog.setEmptyTitle()
     */
    public void showEmptyWithTips(boolean show, String tips) {
        // 有提示文字才显示
        if (tips != null) {
            // A null tips leaves everything unchanged, including the empty layout's visibility.
            if (emptyContentText.getVisibility() != View.VISIBLE) {
                emptyContentText.setVisibility(VISIBLE);
            }

            emptyContentText.setText(tips);
            showEmptyState(show, true);
        }
    }

    public void showEmptyState(boolean show, boolean showTips) {
        if (showTips) {
            emptyContentText.setVisibility(VISIBLE);
        } else {
            emptyContentText.setVisibility(GONE);
        }

        setEmptyVisible(show);
    }

    /***
     * 有网络时，无网络布局的时隐藏
     */
    public void updateNoNetwork() {
        MyUtil.setVisibilityIfChanged(noNetworkLayout, MyUtil.isNetworkAvailable(context) ? GONE
                : VISIBLE);
    }

    /***
     * 根据网络状态显示加载动画或无网络布局
     */
    public void updateNetworkState(Context context) {

        // 网络不佳处理：
        if (MyUtil.isNetworkAvailable(context)) {
            // The online branch leaves noNetworkLayout as it is; only updateNoNetwork hides it.
            setLoadingState(VISIBLE);
        } else {
            setLoadingState(GONE);
            noNetworkLayout.setVisibility(VISIBLE);
        }
    }

    public void showLoading() {
        if (getVisibility() == View.GONE)
            setVisibility(VISIBLE);

        // Hides the empty layout and the tip text so only the spinner shows.
        MyUtil.setVisibilityIfChanged(emptyLayout, GONE);

        if (tipsText.getVisibility() != View.GONE)
            tipsText.setVisibility(GONE);

        setLoadingState(VISIBLE);
    }

    public final void ensureSpinner() {
        if (spinnerDrawable == null) {
            spinnerDrawable = new SpinnerDrawable();
            // Created once per view; 0xff666666 is an opaque grey.
            spinnerDrawable.setColor(0xff666666);
            loadingImage.setImageDrawable(spinnerDrawable);
        }
    }

    public void showRequestError() {
        if (getVisibility() == View.GONE)
            setVisibility(VISIBLE);

        // INVISIBLE rather than GONE keeps the image's space so the error text stays in place;
        // requestFailed then enables the pull-down refresh.
        setLoadingState(View.INVISIBLE);
        if (tipsText.getVisibility() == View.GONE)
            tipsText.setVisibility(VISIBLE);

        tipsText.setText("请求失败");
        requestFailed = true;
    }

    public void setLoadingTips(String loadingTips) {
        if (tipsText.getVisibility() == View.GONE)
            tipsText.setVisibility(VISIBLE);

        tipsText.setText(loadingTips);

        setLoadingState(VISIBLE);
    }

    /**
     * VISIBLE starts the animation; GONE and INVISIBLE both stop it.
     */
    public final void setLoadingState(int value) {
        MyUtil.setVisibilityIfChanged(loadingImage, value);

        if (value == View.VISIBLE)
            startSpinner();
        else
            stopSpinner();
    }

    public void showResetLayout(boolean show) {
        MyUtil.setVisibilityIfChanged(resetLayout, show ? VISIBLE : GONE);
        MyUtil.setVisibilityIfChanged(emptyContentText, show ? GONE : VISIBLE);
    }

    public final void startSpinner() {
        if (loadingImage == null) {
            return;
        }

        ensureSpinner();
        // The Animatable is taken once from the image's drawable after ensureSpinner has set it;
        // if that drawable is not Animatable, nothing animates.
        if (animatable == null) {
            Drawable drawable = loadingImage.getDrawable();
            if (drawable != null && drawable instanceof Animatable) {
                animatable = (Animatable) drawable;
            }
        }

        if (animatable != null && !animatable.isRunning()) {
            animatable.start();
        }
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public final void stopSpinner() {
        if (animatable != null && animatable.isRunning()) {
            animatable.stop();
        }
    }

    /**
     * Gesture start and latest Y positions used by onTouchEvent.
     */
    public float downY, moveY;
    public static interface RefreshListener {
        public void onRefresh();
    }

    public RefreshListener refreshListener;

    /**
     * 重置监听器，请求失败时点击该区域进行重新请求
     */
    public void setRestListener(final OnClickListener listener) {
        // Wraps the listener so each click on the reset area is also reported to SensorsData
        // auto-tracking, even when the listener is null.
        if (resetLayout != null)
            resetLayout.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events are consumed only while a request has failed and a RefreshListener is set;
		// otherwise it returns false so they reach views below.
		if (requestFailed && refreshListener != null)
        switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Fires when the last move is more than 25 px below the down point, e.g. down
                    // at 100 and last move at 140 gives 40. requestFailed is then cleared, so
                    // another refresh needs another failure.
                    if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                    KJLoger.log("--debug--","向下滑动");
                    // 向下滑动
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                        requestFailed = false;
                        }
                    }
                    break;
                }
        else
            return false;

        return true;
    }

    public void setBacground(int color) {
        setBackgroundColor(color);
    }

    public void setEmptyBg(int ColorResouceReference) {
        MyUtil.setViewBackgroundColor(getContext(), emptyLayoutParent,
                ColorResouceReference);
    }

    public void setEmptyImage(int outPutRes) {
        // Resource id 0 is ignored.
        if (outPutRes == 0 || emptyImage == null)
            return;

        emptyImage.setImageResource(outPutRes);
    }

    public void setEmptyTips(String tips) {
        if (emptyContentText == null || tips == null)
            return;
        emptyContentText.setText(tips);
    }

    public void setEmptyTitle(String titles) {
        if (emptyTitleText == null || titles == null)
            return;
        emptyTitleText.setText(titles);
    }

    /***
     * 设置请求失败的提示信息。
     */
    public void setRequstErr(String value) {
        // Gives the same display as showRequestError, but neither forces this view visible nor
        // sets requestFailed.
        setLoadingState(View.INVISIBLE);
        if (tipsText.getVisibility() == View.GONE)
            tipsText.setVisibility(VISIBLE);

        tipsText.setText(value);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Hiding the overlay clears requestFailed, so pull-to-refresh does not carry over to the
        // next time it shows.
        if (visibility == GONE) {
            requestFailed = false;
        }
    }
}
