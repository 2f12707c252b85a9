// Replacement for the KProgressHUD fork (not served by any registry): a modal progress dialog with a spinner or custom view and a label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private TextView labelView;
    private View customView;
    private String label;
    private int widthDp, heightDp;
    private float dimAmount = 0f;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the indeterminate spinner is drawn. */
    public KProgressHUD setStyle(Style style) {
        // The style argument is ignored in this stub, unlike KProgressHUD, which draws the style
        // it is given.
        return this;
    }

    /** The text under the spinner; null or empty hides it. */
    public KProgressHUD setLabel(String label) {
        this.label = label;
        if (labelView != null) showLabel();
        return this;
    }

    /** Size of the box in dp. */
    public KProgressHUD setSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        return this;
    }

    /** A view shown instead of the spinner. */
    public KProgressHUD setCustomView(View view) {
        customView = view;
        return this;
    }

    /** How much the screen behind is dimmed, 0..1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        if (dialog != null && dialog.getWindow() != null) dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) build();
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void build() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(204, 0, 0, 0));
        bg.setCornerRadius(10 * density);
        box.setBackground(bg);
        View spinner = customView != null ? customView : new ProgressBar(context);
        if (spinner.getParent() instanceof ViewGroup) ((ViewGroup) spinner.getParent()).removeView(spinner);
        box.addView(spinner);
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER);
        box.addView(labelView);
        showLabel();
        if (widthDp > 0 && heightDp > 0) {
            box.setMinimumWidth((int) (widthDp * density));
            box.setMinimumHeight((int) (heightDp * density));
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(dimAmount);
        }
    }

    private void showLabel() {
        labelView.setText(label);
        labelView.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
