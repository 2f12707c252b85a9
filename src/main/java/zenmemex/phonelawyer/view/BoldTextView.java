/*
 * Text view that calls MyUtil.applyBoldStroke on itself in both constructors, so the bold stroke
 * applies whether it is created in code or inflated from XML.
 */
package zenmemex.phonelawyer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import zenmemex.phonelawyer.utils.MyUtil;

public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context) {
        super(context);
        MyUtil.applyBoldStroke(this);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyUtil.applyBoldStroke(this);
    }
}
