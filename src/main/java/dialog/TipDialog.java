/*
 * Builds its whole view in code with no layout resource: a white rounded card holding a centred
 * message above a single button that dismisses the dialog. The constructor only builds the view.
 * setContent supplies the text and the cancel rules, and the caller shows the dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A tip: a message and a "知道了" button that closes it. */
public class TipDialog extends Dialog {
    private final TextView messageText;

    public TipDialog(Activity activity) {
        super(activity);
        // Sizes in dp become pixels when multiplied by density. At a density of 3, the 8 dp corner
        // becomes a 24 px radius and the 20 dp padding becomes 60 px.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        int pad = (int) (20 * density);
        messageText = new TextView(activity);
        // The colours are ARGB with a full alpha byte, so the text is opaque.
        messageText.setTextColor(0xff333333);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(pad, pad, pad, pad);
        layout.addView(messageText);
        TextView button = new TextView(activity);
        button.setText("知道了");
        button.setTextColor(0xffff6012);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(button);
        setContentView(layout);
        // The window's own background is made transparent so that only the rounded white card
        // shows behind the content.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /** The message, and whether back and a touch outside close the tip. */
    public void setContent(String message, boolean cancelable, boolean cancelOnTouchOutside) {
        // This can be called before or after show, because the message view exists from
        // construction.
        messageText.setText(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
