/*
 * Checks the entered number and the network, then asks SmsUtil to send a verification code to that
 * number using the country code stored in UserInfoPrefs. Only when sending succeeds does it open
 * ActCaptchaPage with the number, type 4 and that country code.
 */
package zenmemex.phonelawyer.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;
import app.util2.SmsUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 更换手机号, second step: the new number gets an SMS code, and the captcha page (type 4) checks
 * it and saves the number.
 */
public class ActChangePhoneNumber extends SecondBaseSwipBackActivity {

    @BindView(id = R.id.change_phone_input)
    public EditText phoneInput;
    @BindView(id = R.id.change_phone_next, click = true)
    public TextView nextButton;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_change_phone_new);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("更换手机号");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.change_phone_next) {
            sendCode();
        }
    }

    public final void sendCode() {
        final String phone = phoneInput.getText().toString().trim();
        // Only the length is checked, so any eleven characters pass this test.
        if (phone.length() != 11) {
            MyUtil.showToastOnMain(getActivity(), "请输入正确的手机号");
            return;
        }
        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getActivity(), "无网络，请检查网络");
            return;
        }
        final String countryCode = UserInfoPrefs.getString(getActivity(), "COUNTRY_CODE");
        // Next stays disabled while the request runs, so a second tap cannot send another code;
        // the callback re-enables it whatever the result.
        nextButton.setEnabled(false);
        showDialog();
        SmsUtil.sendVerifyCode(getActivity(), phone, countryCode, ApiUrls.SEND_SMS_CODE_URL, new SmsUtil.SmsCallback() {
            @Override
            public void onResult(boolean success) {
                dismissDialog();
                nextButton.setEnabled(true);
                // On failure the page stays as it is, so the number can be corrected and sent
                // again.
                if (success) {
                    ActCaptchaPage.launch(getActivity(), phone, 4, countryCode);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "更换手机号";
    }
}
