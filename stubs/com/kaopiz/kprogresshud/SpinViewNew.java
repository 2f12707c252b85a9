// Replacement for the KProgressHUD fork's SpinViewNew (not served by any registry): an indeterminate spinner view.
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.widget.ProgressBar;

public class SpinViewNew extends ProgressBar {
    public SpinViewNew(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
