/*
 * Builds a centred alert dialog from the my_alert_dialog layout, with a title, a message, either
 * one button or a pair of buttons, and an optional close view. Each constructor that gets a
 * non-null context runs initView, which caches the child views, sizes the window and wires every
 * button to report a code to the ButtonClickListener and dismiss. Dismissal from any source is
 * forwarded to the DismissListener. Callers set texts, colours and one of the apply...Style
 * variants, then call showTextDialog or showSpannedDialog, which choose the one-button or
 * two-button row and show the dialog.
 */
package zenmemex.phonelawyer.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class MyAlertDialog extends Dialog {

    public TextView contentView;

    public View twoButtonLayout;
    public Button confirmButton;
    public Button cancelButton;
    public Button singleButton;
    public TextView titleView;
    public View closeButton;

    @SuppressLint("WrongViewCast")
    public Context dialogContext;

    public ButtonClickListener clickListener;

    public DismissListener dismissListener;

    /**
     * Uses the my_dialog style; a null context is handled inside initView, which then returns
     * without setting anything up.
     */
    public MyAlertDialog(Context context) {
        super(context,R.style.my_dialog);
        initView(context);
    }

    /**
     * A null context returns before initView, so every view field stays null and later setters
     * that touch views would have nothing to act on.
     */
    public MyAlertDialog(Context context, int themeResId) {
        super(context,themeResId);
        if(context == null){
            return;
        }
        initView(context);
    }

    public MyAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public Context getDialogContext(){
        return dialogContext;
    }

    /**
     * Every setter and show method uses the view fields assigned here, so this must have completed
     * before any of them is called.
     */
    public void initView(Context context){
        if(context == null){
            return;
        }
        this.dialogContext = context;
        setContentView(R.layout.my_alert_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The pixel width comes from MyUtil.widthScaleToPx applied to 540; the window keeps its
        // own height.
        int dialogWidth = MyUtil.widthScaleToPx(context, 540);
        lp.width = dialogWidth;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        confirmButton = (Button) findViewById(R.id.sOK);
        // The cancel button is the layout's dialog_ok view; it receives code 0 and the left colour.
        cancelButton = (Button) findViewById(R.id.dialog_ok);
        singleButton = (Button) findViewById(R.id.bOk);
        titleView = (TextView) findViewById(R.id.title);
        closeButton = findViewById(R.id.close);
        contentView = (TextView) findViewById(R.id.content);
        MyUtil.applyBoldStroke(titleView);
        MyUtil.applyBoldStroke(contentView);
        MyUtil.applyBoldStroke(singleButton);
        MyUtil.applyBoldStroke(cancelButton);
        MyUtil.applyBoldStroke(confirmButton);
        // Padding goes through the same width scaling as the window, so it stays in proportion to
        // the dialog width set above.
        titleView.setPadding(0, MyUtil.widthScaleToPx(context,40), 0, 0);
        contentView.setPadding(MyUtil.widthScaleToPx(context,54), MyUtil.widthScaleToPx(context,32), MyUtil.widthScaleToPx(context,54), MyUtil.widthScaleToPx(context,33));
        // The two-button row gets the scaled 88 as its height by editing its existing layout
        // params object in place.
        View buttonParent = findViewById(R.id.twoBtnParentId);
        ViewGroup.LayoutParams params = buttonParent.getLayoutParams();
        params.height = MyUtil.widthScaleToPx(context,88);
        // twoButtonLayout holds the cancel/confirm pair and is shown or hidden opposite
        // singleButton by the show methods.
        twoButtonLayout = findViewById(R.id.two);

        // Confirm and the single button both report 1, so the listener cannot tell which of them
        // was pressed; the listener is called before the dialog is dismissed.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onClick(1);
                }

                dismiss();
                // Passes the clicked view to the analytics helper after the dialog has been asked
                // to dismiss.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(1);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onClick(0);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The layout may not contain a close view, and this check keeps initView from failing when
        // findViewById returns null.
        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Unlike the other buttons, close requests dismissal first and reports 2
                    // afterwards.
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(2);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        // Because it is routed through the dialog's own dismiss listener, dismissListener also
        // fires for back presses, outside touches and direct dismiss() calls. It is read at
        // dismissal time, so setDismissListener can be called after initView.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener != null){
                    dismissListener.onDismiss();
                }
            }
        });
    }


    public void setTitleText(String s){
        titleView.setText(s);
    }
    public void setSingleButtonText(String text){
        singleButton.setText(text);
    }
    /**
     * Cancel text comes first in the arguments, although confirm is set first.
     */
    public void  setCancelAndConfirmText(String cancelString,String confirmString){
        confirmButton.setText(confirmString);
        cancelButton.setText(cancelString);
    }
    /**
     * The cancel text set here is only visible in two-button mode, since singleButton and the pair
     * are never shown together.
     */
    public void  setSingleAndCancelText(String confirmString,String cancelString){
        singleButton.setText(confirmString);
        cancelButton.setText(cancelString);
    }
    /**
     * For example, needSingleButton true shows singleButton and hides the pair, and onTouch true
     * lets an outside touch cancel the dialog. show() runs only when the dialog is not already
     * showing, and any exception it throws is caught and dropped, leaving the dialog hidden
     * without an error.
     */
    public void  showTextDialog(String title,String msg,boolean needSingleButton , boolean onTouch){
        if(needSingleButton){
            singleButton.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        }else {
            singleButton.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
        contentView.setText(msg);
        setCanceledOnTouchOutside(onTouch);
        if(!isShowing()) {
            if(getContext() != null) {
                try {
                    show();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Same layout choice as showTextDialog, but takes a Spanned message so its styling spans reach
     * the content view.
     */
    public void  showSpannedDialog(String title,Spanned msg,boolean needSingleButton , boolean onTouch){
        if(needSingleButton){
            singleButton.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        }else {
            singleButton.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
        contentView.setText(msg);
        setCanceledOnTouchOutside(onTouch);
        if(!isShowing())
            show();
    }
    public void setContentTypeface(Typeface typeface) {
        contentView.setTypeface(typeface);
    }
    public void setContentText(String msg) {
        contentView.setText(msg);
    }
    /**
     * The colours are resource ids passed to MyUtil.setTextColorRes, and a value of 0 or below
     * leaves that button unchanged. For example, setButtonColors(a, 0, id) recolours only the
     * confirm button.
     */
    public void setButtonColors(Activity activity,int leftColor,int rightColor){
        if(leftColor > 0){
            MyUtil.setTextColorRes(activity, cancelButton, leftColor);
        }
        if(rightColor > 0){
            MyUtil.setTextColorRes(activity, confirmButton, rightColor);
        }
    }

    public void setClickListener(ButtonClickListener onClick) {
        clickListener = onClick;
    }

    /**
     * Hides the title, shows the close view, colours confirm with ebbf7f and stops outside touches
     * from cancelling.
     */
    public void applyCloseButtonStyle() {
        setCanceledOnTouchOutside(false);
        MyUtil.setVisibilityIfChanged(titleView,View.GONE);
        MyUtil.setVisibilityIfChanged(closeButton,View.VISIBLE);
        MyUtil.setTextColorRes(getContext(), confirmButton, R.color.ebbf7f);
        // Padding here is given to DensityUtils.dip2px, not to the width scaling used in initView, so
        // these values are not on the same scale as the defaults.
        contentView.setPadding(DensityUtils.dip2px(getContext(),27),DensityUtils.dip2px(getContext(),27),DensityUtils.dip2px(getContext(),20),DensityUtils.dip2px(getContext(),20));
    }

    /**
     * Only the first vararg is used, and it is applied to both confirm and the single button;
     * calling with no arguments keeps their colours.
     */
    public void applySingleButtonStyle(Integer... btnTextColor) {
        setCanceledOnTouchOutside(false);
        MyUtil.setVisibilityIfChanged(titleView,View.GONE);
        MyUtil.setVisibilityIfChanged(closeButton,View.GONE);
        if(btnTextColor !=null &&  btnTextColor.length >0){
            MyUtil.setTextColorRes(getContext(),confirmButton,btnTextColor[0]);
            MyUtil.setTextColorRes(getContext(),singleButton,btnTextColor[0]);
        }
        contentView.setPadding(DensityUtils.dip2px(getContext(),27),DensityUtils.dip2px(getContext(),18),DensityUtils.dip2px(getContext(),20),DensityUtils.dip2px(getContext(),18));
    }

    /**
     * Hides only the title and pads the message evenly by 20 dp, leaving the close view and
     * buttons as they were.
     */
    public void applyMessageStyle() {
        setCanceledOnTouchOutside(false);
        MyUtil.setVisibilityIfChanged(titleView,View.GONE);
        contentView.setPadding(DensityUtils.dip2px(getContext(),20),DensityUtils.dip2px(getContext(),20),DensityUtils.dip2px(getContext(),20),DensityUtils.dip2px(getContext(),20));
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The null check covers dialogs whose initView returned early.
     */
    public void setContentGravity(int grivity){
        if(contentView!=null){
            contentView.setGravity(grivity);
        }
    }

    /**
     * Always switches to Typeface.DEFAULT, replacing any typeface given to setContentTypeface.
     */
    public void setContentBold(boolean isBold){
        contentView.setTypeface(Typeface.DEFAULT,isBold? Typeface.BOLD : Typeface.NORMAL);
    }

    public interface ButtonClickListener {
        /**
         *
         * @param which 取消为0 确定为1 按叉为2
         */
        void onClick(int which);
    }

    /**
     * Takes no arguments; it is called from the dialog's dismiss listener set in initView.
     */
    public interface DismissListener {
        void onDismiss();
    }

}
