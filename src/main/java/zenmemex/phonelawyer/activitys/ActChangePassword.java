package zenmemex.phonelawyer.activitys;

import android.widget.TextView;

import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 * 修改登录密码 (from the account page): the forgotten-password page's code-and-new-password steps,
 * with the logged-in account filled in.
 */
public class ActChangePassword extends ActForgetPassword {

    @Override
    public void initWidget() {
        super.initWidget();
        TextView title = findViewById(R.id.text_title);
        MyUtil.setTextSafe(title, "修改密码");
        if (!MyUtil.isEmptyValue(AppConstants.currentAccount)) {
            phoneInput.setText(AppConstants.currentAccount);
        }
    }

    @Override
    public String getPageName() {
        return "修改密码";
    }
}
