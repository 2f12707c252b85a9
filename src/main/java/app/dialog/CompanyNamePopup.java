/*
 * Builds a popup from the invoice_company_name layout that is as wide as the screen, 196dp high,
 * resizes for the soft keyboard, takes focus and ignores touches outside it. The constructor does
 * all the setup in one step. The context must be an Activity, because setupView casts it and keeps
 * it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class CompanyNamePopup extends PopupWindow {

    private Activity activity;

    public CompanyNamePopup(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * 初始化界面
     *
     * @param mContext 上下文
     */
    private void setupView(Context mContext) {
        // A context that is not an Activity fails here with a ClassCastException.
        activity = (Activity) mContext;

        View view = LayoutInflater.from(mContext).inflate(R.layout.invoice_company_name, null);
        this.setWidth(DensityUtils.getScreenW(mContext));// 设置弹出窗体的宽
        this.setHeight(DensityUtils.dip2px(mContext, 196));// 设置弹出窗体的高
        // 输入法弹出时调整大小
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(view);

    }

}
