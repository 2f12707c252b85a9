/*
 * Resets a forgotten password through the page reached from the log-in screen. The SMS code is
 * read from StandInServer once the send request settles. The reset is then proven by a real login
 * that sets isLogin. The second test walks the refusals in turn: an unregistered number gets no
 * code, mismatched passwords are caught, and a code the server never sent is rejected in a dialog.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import static org.junit.Assert.assertNull;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.HttpUtil;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgotten password, from the log-in page: the server's SMS code sets a new password, which then
 * logs the account in.
 */
public class ActForgetPasswordTest extends ServerTest {

    @Test
    public void theServersCodeSetsANewPassword() throws Exception {
        BaseLoginActivity login = BaseLoginActivityTest.openLogin(BaseLoginActivityTest.start());
        // The forgotten-password link on the log-in page starts the reset page.
        login.forgetPasswordText.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActForgetPassword.class.getName(), next.getComponent().getClassName());
        ActForgetPassword page = Robolectric.buildActivity(ActForgetPassword.class, next).setup().get();

        page.phoneInput.setText(PHONE);
        page.codeButton.performClick();
        settle();
        ActSettingTest.assertHittable(page.codeButton, page.submitButton);
        // The code must be read only after settle, when the server has recorded the send.
        String code = StandInServer.smsCode(PHONE);
        assertNotNull("the server sent a code to the registered phone", code);
        page.codeInput.setText(code);
        page.newPasswordInput.setText("New12345");
        page.confirmPasswordInput.setText("New12345");
        page.submitButton.performClick();
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password is what proves the server stored it.
        HttpUtil.requestLogin(page, LoginType.PSD_LOGIN, new LoginParams.Builder().setAccount(PHONE).setPasswd("New12345").build(), null);
        settle();
        assertTrue("the new password logs in", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
    }

    @Test
    public void aResetNeedsAnAccountMatchingPasswordsAndTheRightCode() throws Exception {
        ActForgetPassword page = Robolectric.buildActivity(ActForgetPassword.class).setup().get();
        // This number has no account, so the send request is refused.
        page.phoneInput.setText("13900005555");
        page.codeButton.performClick();
        settle();
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // smsCode gives null when no code was sent to the number.
        assertNull("no code is sent", StandInServer.smsCode("13900005555"));

        page.phoneInput.setText(PHONE);
        page.codeInput.setText("000000");
        page.newPasswordInput.setText("New12345");
        // The confirmation differs from the new password in its last digit.
        page.confirmPasswordInput.setText("New12346");
        page.submitButton.performClick();
        settle();
        // The mismatch is reported as a toast, ahead of any check of the code.
        assertEquals("密码两次输入不一致", ShadowToast.getTextOfLatestToast());
        page.confirmPasswordInput.setText("New12345");
        // With the passwords now matching, the code that was never sent is what fails, and it
        // fails in a dialog.
        page.submitButton.performClick();
        settle();
        assertNotNull(BaseLoginActivityTest.inDialog("验证码错误"));
    }
}
