/*
 * Changes the login password from the account page and proves the change through the server. The
 * SMS code is read from StandInServer after the send request settles. After a logout, the login
 * flag stored in UserInfo shows whether the old or the new password is accepted.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 修改登录密码 from the account page: the page knows the account, the server's code sets the new
 * password, and only the new one logs in.
 */
public class ActChangePasswordTest extends ServerTest {

    @Test
    public void theServersCodeChangesThePassword() throws Exception {
        ActAccountManage account = ActAccountManageTest.openAccount();
        account.findViewById(R.id.act_account_manage_change_login_passwordId).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        ActChangePassword page = Robolectric.buildActivity(ActChangePassword.class, next).setup().get();
        // PHONE comes from ServerTest, so the field holds the seeded account's number.
        assertEquals("the account is filled in", PHONE, page.phoneInput.getText().toString());

        page.codeButton.performClick();
        settle();
        // The code is whatever the server recorded for this number, so it can only be read once
        // the send request has settled.
        page.codeInput.setText(StandInServer.smsCode(PHONE));
        page.newPasswordInput.setText("Abc98765");
        page.confirmPasswordInput.setText("Abc98765");
        page.submitButton.performClick();
        settle();

        // Logging out clears isLogin first, so each later check sees only the outcome of its own
        // login.
        MyUtil.logout(page, false);
        HttpUtil.requestLogin(page, LoginType.PSD_LOGIN, new LoginParams.Builder().setAccount(PHONE).setPasswd(PASSWORD).build(), null);
        settle();
        // The old password must fail against the server, leaving the flag false.
        assertFalse("the old password no longer logs in", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
        HttpUtil.requestLogin(page, LoginType.PSD_LOGIN, new LoginParams.Builder().setAccount(PHONE).setPasswd("Abc98765").build(), null);
        settle();
        // The new password sets the flag true, which shows the submit reached the server.
        assertTrue("the new one does", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
    }
}
