/*
 * Gives dialogs a shared themed window that is centered and sized to its content. The constructor
 * sets a common layout, then initDialog sizes the window and calls the subclass's setupLayout.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import zenmemex.phonelawyer.R;

public abstract class BaseDialog extends Dialog {

    public Context context;

    public BaseDialog(Context context) {
        super(context, R.style.my_dialog);
        this.context = context;
        setContentView(androidx.core.R.layout.custom_dialog);
        initDialog();
    }

    /**
     * Set up your views here
     */
    public abstract void setupLayout();

    public void initDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;

        window.setAttributes(attributes);
        // setupLayout runs inside the superclass constructor, before the subclass's field
        // initializers or constructor body, so it must not rely on them.
        setupLayout();
        if (!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public BaseDialog dismissDialog() {
        dismiss();
        return this;
    }
}
