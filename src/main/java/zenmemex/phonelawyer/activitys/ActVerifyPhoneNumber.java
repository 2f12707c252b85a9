/*
 * Lets a signed-in user confirm the phone number saved on the device before moving on to the
 * screen that changes it. initWidget reads the number from the "UserInfo" preferences and builds
 * two clickable hints: one opens the customer-service dialog and the other dials the hotline.
 * Tapping the send button checks the network, asks SmsUtil to send a code and, on success, opens
 * ActCaptchaPage. The shared handler drives the code check: message 3 sends the typed code to the
 * server, whose reply posts 2 (open ActChangePhoneNumber) or 4 (wrong-code toast), while message 1
 * starts the resend countdown.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.dialog.CustomerServiceDialog;
import app.util2.SmsUtil;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

public class ActVerifyPhoneNumber extends SecondBaseSwipBackActivity {

    @BindView(id = R.id.phone_num)
    public TextView phoneText;   //手机号码提示
    @BindView(id = R.id.link_service)
    public TextView serviceLinkText;   //链接到客服
    @BindView(click = true, id = R.id.head_title_view_audioId)
    public ImageView serviceIcon;  //客服图标
    @BindView(click = true, id = R.id.act_regist_btn)
    public TextView sendCodeButton;        //发送验证码的按钮
    @BindView(id = R.id.act_login_verification_code)
    public EditText codeInput;              //输入验证码
    @BindView(id = R.id.curent_phoneNumberId)
    public TextView currentPhoneText;  //当前的手机号码

    /**
     * Read from preferences in initWidget and sent as the account in verifyCode; sendSmsCode reads
     * the preference again instead of using this field.
     */
    public String phoneNumber; //当前的手机号码
    /**
     * Created on the first verifyCode call and dropped in onDestroy.
     */
    public KJHttp http;
    //客服弹框
    public CustomerServiceDialog loadingDialog;
    //倒计时
    public int countdown = 60;
    /**
     * Every case touches views or starts an activity from here: 1 disables the send button and
     * starts the countdown, 2 opens the change-number screen, 3 starts the server check, 4 reports
     * a wrong code, and any other value is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int messageStatus = msg.what;
            KJLoger.log(logTag, "sms_code = " + messageStatus);
            switch (messageStatus) {
                case 1:
                    Toast.makeText(getApplicationContext(), "验证码已经发送，请查收。", Toast.LENGTH_SHORT).show();
                    sendCodeButton.setEnabled(false);
                    recount();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "验证成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ActVerifyPhoneNumber.this, ActChangePhoneNumber.class);
                    startActivity(intent);
                    break;
                case 3:
                    verifyCode();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Declared after the handler but read only when a message arrives, by which time construction
     * has set it.
     */
    public String logTag = "--ActVerifyPhoneNumber--";

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_change_phone_number);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("更换手机号");
        //当前的手机号码
        phoneNumber = PreferenceHelper.readString(getActivity(), "UserInfo", "User_PhoneNumber") + "";
        MyUtil.setVisibilityIfChanged(serviceIcon, View.VISIBLE);
        MyUtil.setImageResourceIfValid(serviceIcon, R.mipmap.per_ico_ser);
        serviceIcon.setOnClickListener(this);
        MyUtil.setTextSafe(currentPhoneText, phoneNumber);
        setupOldPhoneHint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before any view is created, so on API 26 and above it comes before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.act_regist_btn://发送验证码
                sendSmsCode();
                break;
            case R.id.head_title_view_audioId:    //客服
                showLoadingDialog();
                break;
        }
        // The base class still receives every click after this dispatch, including ids not matched
        // here.
        super.widgetClick(v);
    }

    /**
     * 发送手机短信验证码(点击获取验证码之后)
     */
    public final void sendSmsCode() {
        // The number is read fresh from preferences, and the StringBuilder is final so the
        // anonymous callback can read it later.
        final StringBuilder phone = new StringBuilder(PreferenceHelper.readString(getActivity(), "UserInfo", "User_PhoneNumber") + "");
        boolean isNetAvailable = SystemTool.checkNet(getApplicationContext());
        // With no network the method shows a toast and returns before the button is disabled, so
        // the button stays usable.
        if (!isNetAvailable) {
            Toast.makeText(getApplicationContext(), "无网络，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before the request so further taps cannot start a second send; the callback
        // turns it back on whatever the result.
        sendCodeButton.setEnabled(false);
        showDialog();
        //发送短信
        SmsUtil.sendVerifyCode(getActivity(), phone.toString(), UserInfoPrefs.getString(getActivity(), "COUNTRY_CODE"), ApiUrls.SEND_CODE_URL, new SmsUtil.SmsCallback() {
            @Override
            public void onResult(boolean success) {
                // On success the code is entered on ActCaptchaPage, which receives the same phone,
                // the value 3 and the country code read again from UserInfoPrefs.
                dismissDialog();
                sendCodeButton.setEnabled(true);
                if (success) {
                    ActCaptchaPage.launch(getActivity(), phone.toString(), 3, UserInfoPrefs.getString(getActivity(), "COUNTRY_CODE"));
                } else {
                    sendCodeButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 向服务器校验输入的验证码
     */
    public final void verifyCode() {
        // Sends the account from the phoneNumber field and whatever text codeInput holds now;
        // loginType and client are always 1.
        final BaseParams params = new BaseParams();
        params.put("account", phoneNumber);     //手机号码
        params.put("loginType", 1);
        params.put("client", 1);
        params.put("captcha", codeInput.getText().toString());  //验证码
        if (null == http) http = new KJHttp();
        http.v(ApiUrls.CHECK_CODE_URL, params.build(), false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(logTag, "验证码验证：json = " + json);
                try {
                    JSONObject object = new JSONObject(json);
                    int state = Integer.parseInt(object.getString("state"));
                    // Only state 100 leads to a message: data true posts 2 and false posts 4. Any
                    // other state posts nothing, and a missing or non-boolean data key throws a
                    // JSONException that is only printed.
                    if (state == 100) { //100为成功
                        //验证通过则为true
                        if (object.getBoolean("data")) {
                            handler.obtainMessage(2).sendToTarget();
                        } else {
                            handler.obtainMessage(4).sendToTarget();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure posts no message, so the screen gives no feedback for it.
            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 检查验证码的位数
     */
    public final void validateCodeInput() {
        // For example, an empty input shows 请确认验证码, "12345" fails the length check, and "123456"
        // passes and posts 3, which makes the handler call verifyCode.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            MyUtil.showToastOnMain(this, "请确认验证码");
            return;
        }
        if (codeInput.getText().toString().length() != 6) {
            MyUtil.showToastOnMain(this, "验证码位数不正确");
            return;
        }
        //去服务器请求提交
        handler.obtainMessage(3).sendToTarget();
    }

    /**
     * 针对老手机号提示信息
     */
    public final void setupOldPhoneHint() {
        // Builds 若您的旧手机号无法验证，请您联系客服。, which is a 14-character prefix plus 联系客服 and 。, 19
        // characters in all.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StringBuilder sBuilder = new StringBuilder();
        String textContent = "";
        sBuilder.append("若您的旧手机号无法验证，请您");
        String linkText = "联系客服";
        sBuilder.append(linkText).append("。");
        textContent = sBuilder.toString();
        builder.append(textContent);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                showLoadingDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };
        // The start is 19 - 4 - 1 = 14 and the end is 19 - 1 = 18, so the span covers exactly 联系客服
        // and leaves the closing 。 out; changing the end of the sentence moves this range.
        builder.setSpan(clickSpan, textContent.length() - linkText.length() - 1, textContent.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceLinkText.setText(builder);
        // The first setText showed only the click span; the colour and underline spans added here
        // appear once the builder is set again below.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2a2a2a")), textContent.length() - linkText.length() - 1, textContent.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), textContent.length() - linkText.length() - 1, textContent.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // keeps a pressed link from showing a coloured block.
        serviceLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        serviceLinkText.setText(builder);
        serviceLinkText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        //特殊情况(手机号丢失)
        setupLostPhoneHint();
    }

    /**
     * 如果手机号丢失，则提示信息
     */
    public final void setupLostPhoneHint() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // This local phoneNumber holds the hotline string resource and hides the field of the same
        // name, which still holds the user's own number.
        String phoneNumber = getString(R.string.user_service_phone);
        StringBuilder sBuilder = new StringBuilder();
        // The text before the hotline number is 15 characters long, so the span below starts at 15
        // and ends at 15 plus the number's length; editing that prefix means changing both
        // offsets.
        sBuilder.append("若手机号不慎遗失，可以拨打热线").append(phoneNumber).append("联系青禾客服解决。");
        String textContent = sBuilder.toString();
        builder.append(textContent);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                MyUtil.dialPhone(getActivity(), R.string.user_service_phone);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look with colour colo_6666 and no underline.
                super.updateDrawState(ds);
                ds.setColor(MyUtil.getColor(getActivity(), R.color.colo_6666));
                ds.setUnderlineText(false);
            }
        };

        // 热线号码从第15个字符开始
        builder.setSpan(clickSpan, 15, phoneNumber.length() + 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneText.setText(builder);
        phoneText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneText.setText(builder);
        phoneText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * 显示客服弹框
     */
    public final void showLoadingDialog() {
        // The dialog is built on first use and reused later; both the title icon and the 联系客服 link
        // open it.
        if (null == loadingDialog) loadingDialog = new CustomerServiceDialog(getActivity());
        loadingDialog.show();
    }

    /**
     * 重新计时(点击获取验证码后)
     */
    private void recount() {
        // Two timers share the handler: a reset after 62 s and a ticker that runs every second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("获取");
                countdown = 60;
            }
        }, 62000);
        // The first tick at 1 s shows (59)秒. At 60 s countdown reaches 0, the text becomes 获取 and
        // ticking stops, but the button stays disabled because each tick disables it; the 62 s
        // runnable then enables it and sets countdown back to 60.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText("(" + countdown + ")" + "秒");
                if (countdown < 1) {
                    sendCodeButton.setText("获取");
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here so a later verifyCode call would build a new client.
        if (null != http) {
            http.f();
            http = null;
        }
    }
}
