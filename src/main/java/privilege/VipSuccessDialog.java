/*
 * Builds a confirmation dialog entirely in code. onCreate stacks a title, a message naming the
 * membership type and a button that dismisses the dialog inside a rounded white vertical layout.
 * It then makes the window background transparent so only that rounded card shows. vipType, set in
 * the constructor, is the only state and is read once, when the message text is built.
 */
package privilege;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shown after a membership is bought: which one (1 VIP, otherwise super VIP) is now open. */
public class VipSuccessDialog extends Dialog {
    /**
     * Read only in onCreate. 1 gives the VIP wording; any other value, including 0 or a negative
     * number, gives the super VIP wording.
     */
    private final int vipType;

    public VipSuccessDialog(Context context, int themeResId, int vipType) {
        super(context, themeResId);
        this.vipType = vipType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Each size below is dp multiplied by density, so on a density-3 screen the 24dp padding
        // becomes 72 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * density);
        layout.setBackground(background);
        int pad = (int) (24 * density);
        // The bottom padding is 12dp instead of 24 because the button below adds its own 10dp of
        // vertical padding.
        layout.setPadding(pad, pad, pad, (int) (12 * density));
        TextView title = new TextView(context);
        title.setText("开通成功");
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        layout.addView(title);
        TextView message = new TextView(context);
        message.setText("恭喜您成为" + (vipType == 1 ? "VIP会员" : "超级VIP会员") + "，会员特权已生效");
        message.setTextColor(0xff666666);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setPadding(0, (int) (12 * density), 0, (int) (16 * density));
        layout.addView(message);
        TextView ok = new TextView(context);
        ok.setText("我知道了");
        ok.setTextColor(0xffff6012);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ok.setPadding(pad, (int) (10 * density), pad, (int) (10 * density));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        // With the window's own background made transparent, the 10dp rounded corners of the
        // layout's drawable are what show at the edges.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
