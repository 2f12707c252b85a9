/*
 * Tests sign-up on ActRegist. The first test reaches the page through the log-in screen's register
 * link and asks the server to send a code to a new phone. It reads that code back through
 * StandInServer.smsCode and registers with it. The second builds the page directly and submits
 * three times, changing one field at a time, so that each refusal is checked: a weak password, a
 * wrong code, then an already registered phone.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;

import zenmemex.phonelawyer.ServerTest;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up from the log-in page: the SMS code that the server sent registers the phone with its
 * password, and the app logs the new account in.
 */
public class ActRegistTest extends ServerTest {

    @Test
    public void theServersCodeRegistersThePhoneAndLogsItIn() throws Exception {
        BaseLoginActivity login = BaseLoginActivityTest.openLogin(BaseLoginActivityTest.start());
        login.registerText.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActRegist.class.getName(), next.getComponent().getClassName());
        ActRegist page = Robolectric.buildActivity(ActRegist.class, next).setup().get();

        String phone = "13900002222";
        page.phoneEdit.setText(phone);
        page.codeButton.performClick();
        settle();
        // The code button, register button and agreement box are checked after the code has been
        // sent.
        ActSettingTest.assertHittable(page.codeButton, page.registButton, page.checkBoxParent);
        String code = StandInServer.smsCode(phone);
        assertNotNull("the server sent a code", code);
        page.codeEdit.setText(code);
        page.passwordEdit.setText("Abc12345");
        page.agreeCheckBox.setChecked(true);
        page.registButton.performClick();
        // Log-in follows registration over several steps, so up to five rounds of settle() run
        // until isLogin turns true.
        for (int i = 0; i < 5 && !PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"); i++) settle();
        assertTrue("the new account is logged in", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
        assertEquals(phone, PreferenceHelper.readString(page, "UserInfo", "Account"));
    }

    @Test
    public void signUpRefusesAWeakPasswordAWrongCodeAndATakenPhone() throws Exception {
        ActRegist page = Robolectric.buildActivity(ActRegist.class).setup().get();
        page.agreeCheckBox.setChecked(true);
        page.phoneEdit.setText("13900004444");
        // The server rejects this code as wrong below.
        page.codeEdit.setText("000000");
        page.passwordEdit.setText("abcdef");
        page.registButton.performClick();
        settle();
        // The weak password is refused first, in a dialog.
        assertNotNull(BaseLoginActivityTest.inDialog("请输入大小写字母和数字组成的密码"));

        page.passwordEdit.setText("Abc12345");
        page.registButton.performClick();
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // PHONE is the seed account's phone. The code is still the wrong one, yet the refusal
        // expected is the taken phone's.
        page.phoneEdit.setText(PHONE);
        page.registButton.performClick();
        settle();
        assertEquals("该账户已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
    }
}
