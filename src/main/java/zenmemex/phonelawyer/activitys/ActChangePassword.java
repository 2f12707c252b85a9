package zenmemex.phonelawyer.activitys;

import android.widget.TextView;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 修改登录密码 (from the account page): the forgotten-password page's code-and-new-password steps,
 * with the logged-in account filled in.
 */
public class ActChangePassword extends ActForgetPassword {

    @Override
    public void initWidget() {
        // The heading and account are set after super.initWidget. A missing or empty stored
        // account leaves the input as the parent left it.
        super.initWidget();
        TextView title = (TextView) findViewById(R.id.text_title);
        MyUtil.setTextSafe(title, "修改密码");
        String account = PreferenceHelper.readString(this, "UserInfo", "Account");
        if (!MyUtil.isEmptyValue(account)) {
            phoneInput.setText(account);
        }
    }

    @Override
    public String getPageName() {
        return "修改密码";
    }
}
