/*
 * Shows a centered, cancelable dialog built from a layout. Its open button, and an optional
 * no-longer-remind view, pass clicks to a listener supplied by the caller and then report them to
 * the analytics tracker. Both constructors end in the themed one, which inflates the content
 * during construction. The text, title and visibility setters can therefore find their views as
 * soon as the dialog exists.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

public class FloatDialog extends Dialog implements View.OnClickListener  {
    public View.OnClickListener listener;
    /**
     * Falls back to the shared dialog theme from the resources.
     */
    public FloatDialog(@NonNull Context context) {
        this(context,R.style.my_dialog);
    }

    public final void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.floatdialog,null);
        setContentView(view);
        view.getLayoutParams();

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // Sends the click through this dialog's own onClick, so the click is tracked even when no
        // listener has been set.
        findViewById(R.id.open).setOnClickListener(this::onClick);

    }
    public void setContentText(String txt){
        MyUtil.setTextSafe((TextView) findViewById(R.id.content),txt);
    }

    /**
     * onClick reads this field at click time, so it can be set after the dialog is shown; while it
     * is null, clicks are only tracked.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public FloatDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        initView();
    }

    public void setTitle(String txt){
        MyUtil.setTextSafe((TextView) findViewById(androidx.media.R.id.title),txt);
    }

    /**
     * The divider line is shown and hidden together with the remind view. Hiding does not remove a
     * click handler added earlier.
     */
    public void setNoLongerRemindVisible(boolean visible){
        View v =  findViewById(R.id.no_longer_remind);
        if (visible){
            v.setOnClickListener(this::onClick);
            MyUtil.setVisibilityIfChanged(v,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.line),View.VISIBLE);
        }else {
            MyUtil.setVisibilityIfChanged(v,View.GONE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.line),View.GONE);

        }



    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null){
            listener.onClick(v);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
}
