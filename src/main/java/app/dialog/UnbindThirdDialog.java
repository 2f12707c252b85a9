/*
 * Shows a bottom-anchored confirmation asking whether to unbind a third-party login.
 * showUnbindHint stores the login type and writes the warning text. Confirm passes that type to
 * the UnbindListener, while cancel closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

//第三方登录解绑弹框
public class UnbindThirdDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public TextView titleText;
    public String tag = "--UnbindDialog--";
    public UnbindListener listener;
    /**
     * Null until showUnbindHint is called, and then passed unchanged to onUnbind.
     */
    public LoginType loginType;

    public UnbindThirdDialog(Context context) {
        super(context, R.style.my_dialog);
        initView(context);
    }

    public UnbindThirdDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.my_dialog);
        initView(context);
    }

    public final void initView(Context context) {
        this.activity = (Activity) context;
        View bottomView = LayoutInflater.from(context).inflate(R.layout.bind_third_dialog, null);
        titleText = bottomView.findViewById(R.id.titleId);
        setContentView(bottomView);
        Window dialogWindow = this.getWindow();
        // The window sits at the screen bottom and uses the popupAnimation style for entering and
        // leaving.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getAttributes();
        if (bottomView.getLayoutParams() != null) {
            // The width is widened to the screen width only when the inflated view already has
            // layout params.
            bottomView.getLayoutParams().width = DensityUtils.getScreenW(getContext());
        }
        dialogWindow.setWindowAnimations(R.style.popupAnimation);
        bottomView.findViewById(jaygoo.widget.wlv.R.id.cancel_action).setOnClickListener(this);
        bottomView.findViewById(R.id.ensure).setOnClickListener(this);
    }

    public void setListener(UnbindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case jaygoo.widget.wlv.R.id.cancel_action://取消
                KJLoger.log(tag, " 取消");
                dismiss();
                break;
            case R.id.ensure:
                // Confirm does not dismiss the dialog, so closing it after unbinding is left to
                // the listener.
                if (listener != null) {
                    listener.onUnbind(loginType);
                }
                break;
        }
    }

    public void showUnbindHint(LoginType loginType) {
        this.loginType = loginType;
        // The message names the login type through MyUtil.getLoginTypeName.
        MyUtil.setTextSafe(titleText, "解除绑定后，继续使用此" + MyUtil.getLoginTypeName(loginType) + "登录将无法查看和使用当前账号内容。");
    }

    public interface UnbindListener {
        void onUnbind(LoginType type);
    }
}
