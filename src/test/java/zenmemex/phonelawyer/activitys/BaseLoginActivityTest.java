/*
 * Drives BaseLoginActivity's SMS page and password page through their real widgets against the
 * server. start and openLogin provide a main page past the privacy consent and the log-in page
 * reached from the mine tab. Each attempt is clicked and settled, then judged by the inline error,
 * a toast, a dialog or the UserInfo isLogin flag. The password page is always built from the
 * Intent the first page started, so its mode comes from that Intent.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.UserInfoPrefs;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log-in from the mine tab: the password page answers a wrong password with its inline error and
 * logs the right one in; third-party sign-in answers that the client is not installed.
 */
public class BaseLoginActivityTest extends ServerTest {

    /** The main page of a user who agreed to the privacy terms on the splash page (the SDKs start then), online. */
    public static MainActivity start() {
        // The consent flag is stored before the SDKs start and before MainActivity is built, so
        // the app runs as after consent.
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), "HAS_AGREE_PROTOCOL", true);
        MyUtil.initThirdPartySdk(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** 我的 → 请登录: the app's own log-in page (one-click log-in is unavailable). */
    static BaseLoginActivity openLogin(MainActivity main) throws Exception {
        settle();
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        tap(find(main.getWindow().getDecorView(), "请登录"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseLoginActivity.class.getName(), next.getComponent().getClassName());
        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class, next).setup().get();
        settle(); // the app starts no page within 800 ms of the last one (MyUtil.isFastClick)
        return login;
    }

    @Test
    public void aWrongPasswordIsToldInlineAndTheRightOneLogsIn() throws Exception {
        MainActivity main = start();
        BaseLoginActivity sms = openLogin(main);
        ActSettingTest.assertHittable(sms.passwordLoginText, sms.forgetPasswordText, sms.registerText, sms.agreeLayout, sms.weixinLoginImage);
        sms.passwordLoginText.performClick();
        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class, shadowOf(sms).getNextStartedActivity()).setup().get();
        // Equal pageType and passwordMode show that the Intent opened the page in its password
        // mode.
        assertEquals(login.passwordMode, login.pageType);

        login.phoneNumberEdit.setText(PHONE);
        // 654321 is not the PASSWORD the server holds for PHONE, so this attempt must fail.
        login.passwordEdit.setText("654321");
        // The agreement box is set in code, without a tap.
        login.agreeCheckBox.setChecked(true);
        login.loginCodeButton.performClick();
        settle();
        // The wrong password is reported in errorText on the page, not in a toast.
        assertEquals(View.VISIBLE, login.errorText.getVisibility());
        assertEquals("密码输入错误，请重新输入", login.errorText.getText().toString());
        assertFalse(PreferenceHelper.readBoolean(login, "UserInfo", "isLogin"));

        // Tapping the error text brings the password box back for another try.
        login.errorText.performClick();
        assertEquals(View.VISIBLE, login.passwordEdit.getVisibility());
        login.passwordEdit.setText(PASSWORD);
        login.loginCodeButton.performClick();
        settle();
        assertTrue("logged in", PreferenceHelper.readBoolean(login, "UserInfo", "isLogin"));
        // The page closes itself after a successful log-in.
        assertTrue("the log-in pages close", login.isFinishing());
        settle();
        // The extra settle lets the mine tab refresh to show the account's name, 示例读者.
        assertNotNull("the mine tab shows the user", find(main.getWindow().getDecorView(), "示例读者"));
    }

    @Test
    public void thirdPartySignInAnswersNotInstalled() throws Exception {
        BaseLoginActivity login = openLogin(start());
        // Robolectric has no WeChat or QQ app installed, so each button ends in its not-installed
        // toast and no login.
        login.weixinLoginImage.performClick();
        settle();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        login.qqLoginImage.performClick();
        settle();
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.readBoolean(login, "UserInfo", "isLogin"));
    }

    /** The shown text in the latest dialog. */
    static View inDialog(String text) {
        // Searches the latest dialog's whole window, matching the text as part of a longer one.
        return findPart(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void thePasswordPageStopsAtEachFault() throws Exception {
        BaseLoginActivity sms = openLogin(start());
        sms.passwordLoginText.performClick();
        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class, shadowOf(sms).getNextStartedActivity()).setup().get();
        login.agreeCheckBox.setChecked(true);
        // The faults are reported one at a time, in order: missing phone, bad format, missing
        // password; each fix reveals the next toast.
        login.loginCodeButton.performClick();
        settle();
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits that still fail the phone format check.
        login.phoneNumberEdit.setText("12345678901");
        login.loginCodeButton.performClick();
        settle();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        login.phoneNumberEdit.setText("13900009999");
        login.loginCodeButton.performClick();
        settle();
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());

        // 13900009999 has no account on the server, so a well-formed password ends in the
        // not-registered dialog.
        login.passwordEdit.setText("Abc12345");
        login.loginCodeButton.performClick();
        settle();
        assertNotNull("a phone without an account is sent to SMS log-in", inDialog("该手机号未注册"));
        // Confirming starts the log-in page again with page set to smsMode and closes this one.
        login.dialog.confirmButton.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(login.smsMode, next.getIntExtra("page", 0));
        assertTrue(login.isFinishing());
    }
}
