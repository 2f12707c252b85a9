package app.util2;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {
    public static ProgressDialog progressDialog;

    //显示加载对话框
    public static void showLoading(Activity context, String message) {
        if (!isLoadingShowing()) {
            // Built on the passed Activity, afresh unless one is showing, so a later call shows
            // it on its own screen; if show() throws, the dialog is dropped.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(3);
        }
        progressDialog.setTitle(message);
        progressDialog.setMessage("请等待");
        progressDialog.onStart();
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            if (!isLoadingShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog = null;
            }
        }
    }

    //关闭加载对话框
    public static void dismissLoading() {
        // Does nothing when the dialog is not showing.
        if (isLoadingShowing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public static boolean isLoadingShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
