/*
 * Shows a small centred dialog with an optional logo, title and content, and it dismisses itself
 * 1.5 seconds after show. Callers choose which parts are visible with applyState, passing one of
 * the STATE_ constants. They then fill the parts with setLogo, setTitle and setContent, or use
 * showState, showStateWithContent or showWithTitle to do both. The auto-dismiss runnable is posted
 * on titleView's handler, and cancelAutoDismiss removes it and dismisses at once. The state field
 * remembers the last layout applied, so calling applyState again with the same value does nothing.
 */
package zenmemex.phonelawyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class CustomerStateDialog extends Dialog implements View.OnClickListener{
    /**
     * These are the values applyState expects. Any other value falls to its default branch, which
     * leaves the visibilities untouched.
     */
    public static final int STATE_TITLE_ONLY = 1;
    public static final int STATE_LOGO_TITLE = 2;
    public static final int STATE_TITLE_CONTENT = 3;
    public static final int STATE_FULL = 4;

    public CardView cardView;
    public ImageView logoView;
    public TextView titleView;
    public TextView contentView;
	public StateListener listener;

    /**
     * The field starts at 0, which matches no constant, so the first applyState with a real
     * constant always runs. A call to applyState(0) returns early.
     */
    public int state;

    public CustomerStateDialog(@NonNull Context context, int resId) {
        super(context, R.style.my_dialog);
        initViews(context);
    }

    public CustomerStateDialog(Context context) {
        super(context, R.style.my_dialog);
        initViews(context);
    }

    /**
     * If dismiss throws, for example because the window is no longer attached, the exception is
     * printed rather than allowed to crash the posted callback.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if(getContext() != null) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    public void show(){
        super.show();
        // titleView is null only if the layout lacks R.id.title. In that case the dialog shows but
        // never dismisses itself.
        if(titleView == null){
            return;
        }
        // Every call to show posts another runnable. If the dialog is shown twice, the first 1500
        // ms timer still dismisses it.
        titleView.postDelayed(dismissRunnable, 1500);
    }

    public void cancelAutoDismiss(){
        if(titleView == null){
            return;
        }
        // removeCallbacks drops every pending post of this runnable, not just the latest one.
        titleView.removeCallbacks(dismissRunnable);
        if (getContext() != null) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void initViews(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.customer_state_dialog, null);
        setContentView(view);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // FLAG_DIM_BEHIND together with dimAmount 0 means the screen behind the dialog is not
        // visibly darkened.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;//遮罩的透明度
        // Taps outside the dialog are ignored, but the back key can still cancel it because the
        // dialog stays cancelable by default.
        setCanceledOnTouchOutside(false);
        lp.gravity = Gravity.CENTER;   // 显示的位置：中间
        window.setAttributes(lp);
        cardView = (CardView) findViewById(R.id.parentIdLayId);
        logoView = findViewById(R.id.logo);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
    }

    public final void applyState(int state){
        // The early return also skips the case where the views never inflated.
        if(cardView == null || this.state == state){
            return;
        }
        this.state = state;
        // These values are in dp. STATE_FULL, STATE_TITLE_CONTENT and STATE_LOGO_TITLE keep them:
        // 25 dp horizontal padding, 15 dp vertical padding and a 10 dp corner radius.
        int verticalMargin = 15;
        int horizontalMargin = 25;
        int radius = 10;
        switch (state) {
            case STATE_FULL:
                MyUtil.setVisibilityIfChanged(logoView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(titleView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(contentView, View.VISIBLE);
                break;
            case STATE_TITLE_CONTENT:
                MyUtil.setVisibilityIfChanged(logoView, View.GONE);
                MyUtil.setVisibilityIfChanged(titleView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(contentView, View.VISIBLE);
                break;
            case STATE_LOGO_TITLE:
                MyUtil.setVisibilityIfChanged(logoView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(titleView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(contentView, View.GONE);
                break;
            case STATE_TITLE_ONLY:
                MyUtil.setVisibilityIfChanged(titleView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(contentView, View.GONE);
                MyUtil.setVisibilityIfChanged(logoView, View.GONE);
                // The compact title-only card uses 15 dp horizontal padding, 8 dp vertical padding
                // and a 5 dp radius.
                verticalMargin = 8;
                horizontalMargin = 15;
                radius = 5;
                break;
            default:
                // An unknown state keeps the 15 dp vertical padding and only shrinks the
                // horizontal padding and the radius.
                horizontalMargin = 15;
                radius = 5;
                break;
        }
        // Each dp value is converted to pixels with DensityUtils.dip2px for the current context
        // before it is applied to the card.
        cardView.setContentPadding(DensityUtils.dip2px(getContext(), horizontalMargin), DensityUtils.dip2px(getContext(), verticalMargin), DensityUtils.dip2px(getContext(), horizontalMargin), DensityUtils.dip2px(getContext(), verticalMargin));
        cardView.setRadius(DensityUtils.dip2px(getContext(), radius));
        this.state = state;
    }

    public void showState(int state, int logo, String title){
        applyState(state);
        setLogo(logo);
        setTitle(title);
    }

    public void showStateWithContent(int state, int logo, String title, String content){
        applyState(state);
        setLogo(logo);
        setTitle(title);
        setContent(content);
    }

    public void showWithTitle(int state, String title){
        applyState(state);
        setTitle(title);
    }

    public void setLogo(int resId){
        // A resId of 0 means no logo was given, so the error icon is shown in its place.
        MyUtil.setImageResourceIfValid(logoView, resId == 0 ? R.mipmap.login_ico_error : resId);
    }

    public void setTitle(String title){
        MyUtil.setTextSafe(titleView, title);
    }

    public void setContent(String content){
        MyUtil.setTextSafe(contentView, content);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Only the exit button dismisses the dialog. Every click, whichever view it came from, is
        // then reported through SensorsDataAutoTrackHelper.
        if(view.getId() == R.id.exit_buttonId){
            dismiss();
        }
SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * This callback takes a LoginType and is stored by setListener.
     */
    public interface StateListener{
        void onSelected(LoginType selected);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }
}
