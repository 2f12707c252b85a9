/*
 * The constructor builds a focusable, full-width popup listing a title and three label-value
 * lines. It keeps the three value TextViews so setData can fill them later. Each line is made by
 * row, which returns the TextView to update. setData, or updatePrice, which only forwards to it,
 * writes the three figures and turns a null or empty figure into 0.
 */
package widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The price breakdown that slides up above an order's pay bar: the goods' total, what the coupon
 * takes off and what the 米券 pay.
 */
public class PriceDetailPopup extends PopupWindow {
    /**
     * Set once in the constructor from row's return value, and written only by setData.
     */
    private final TextView totalText;
    private final TextView couponText;
    private final TextView miquanText;

    public PriceDetailPopup(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = (int) (15 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        // Passing null as the value makes a label-only line and returns the label itself, so the
        // title can be enlarged to 16sp.
        TextView title = row(activity, layout, "价格明细", null);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        totalText = row(activity, layout, "商品总价", "");
        couponText = row(activity, layout, "优惠券", "");
        miquanText = row(activity, layout, "米券", "");
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With outside touches allowed and a background drawable set, a touch outside the popup
        // dismisses it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Adds a line "label ..... value" and returns its value text (or the label when value is null). */
    private static TextView row(Activity activity, LinearLayout parent, String label, String value) {
        LinearLayout line = new LinearLayout(activity);
        line.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * activity.getResources().getDisplayMetrics().density);
        line.setPadding(0, pad, 0, pad);
        TextView labelText = new TextView(activity);
        labelText.setText(label);
        labelText.setTextColor(0xff333333);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Zero width with weight 1 lets the label fill the line, which pushes the value text to
        // the right edge.
        line.addView(labelText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        parent.addView(line);
        // Label-only lines stop here with a single child and no value text.
        if (value == null) {
            return labelText;
        }
        TextView valueText = new TextView(activity);
        valueText.setTextColor(0xffff6012);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        line.addView(valueText);
        return valueText;
    }

    public void setData(String totalPrice, String coupon, String miquan) {
        // For example, setData("100", "", "20") shows "¥100", "-¥0" and "-20米券".
        totalText.setText("¥" + orZero(totalPrice));
        couponText.setText("-¥" + orZero(coupon));
        miquanText.setText("-" + orZero(miquan) + "米券");
    }

    /** PricePopup's name for setData. */
    public void updatePrice(String totalPrice, String coupon, String miquan) {
        setData(totalPrice, coupon, miquan);
    }

    private static String orZero(String value) {
        // Both null and "" count as empty and become "0".
        return TextUtils.isEmpty(value) ? "0" : value;
    }
}
