/*
 * Moves the seeded account to a new phone number across four activities, each built from the
 * intent its predecessor started. The old number's SMS code is entered first, then the new
 * number's code on a second code page. The final checks read the stored number and log in again
 * with the unchanged password. A second test covers the refusals: a malformed number locally, and
 * a number that already has an account from the server.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertNotNull;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 更换手机号 from the account page: the old number's code lets the user on, the new number gets the server's code, the code page checks it,
 * and the account logs in under the new number.
 */
public class ActChangePhoneNumberTest extends ServerTest {

    @Test
    public void theNewNumbersCodeMovesTheAccount() throws Exception {
        ActAccountManage account = ActAccountManageTest.openAccount();
        account.findViewById(R.id.act_account_manage_change_phone_numberId).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        // A phone account is sent to verify its old number before the change page opens.
        assertEquals("a phone account verifies its old number first", ActVerifyPhoneNumber.class.getName(), next.getComponent().getClassName());
        ActVerifyPhoneNumber verify = Robolectric.buildActivity(ActVerifyPhoneNumber.class, next).setup().get();
        settle(); // the app starts no page within 800 ms of the last one (MyUtil.isFastClick)
        ActSettingTest.assertHittable(verify.sendCodeButton);
        verify.sendCodeButton.performClick();
        settle();
        ActCaptchaPage old = Robolectric.buildActivity(ActCaptchaPage.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        settle();
        // The code the server sent to the old number, entered on the code page, leads on to the
        // change page.
        LoginTest.enter(old, StandInServer.smsCode(PHONE));
        settle();
        next = shadowOf(old).getNextStartedActivity();
        // Passing the old number's check starts the page where the new number is typed.
        assertEquals(ActChangePhoneNumber.class.getName(), next.getComponent().getClassName());
        ActChangePhoneNumber page = Robolectric.buildActivity(ActChangePhoneNumber.class, next).setup().get();
        settle();

        String phone = "13900003333";
        page.phoneInput.setText(phone);
        settle();
        page.nextButton.performClick();
        settle();
        Intent captcha = shadowOf(page).getNextStartedActivity();
        assertEquals(ActCaptchaPage.class.getName(), captcha.getComponent().getClassName());
        ActCaptchaPage code = Robolectric.buildActivity(ActCaptchaPage.class, captcha).setup().get();
        settle();
        // Only the code sent to the new number completes the move, and the number stored under
        // UserInfo becomes the new one.
        LoginTest.enter(code, StandInServer.smsCode(phone));
        settle();
        assertEquals(phone, PreferenceHelper.readString(code, "UserInfo", "User_PhoneNumber"));

        MyUtil.logout(code, false);
        // The password is unchanged, so the existing one must now log in under the new number.
        HttpUtil.requestLogin(code, LoginType.PSD_LOGIN, new LoginParams.Builder().setAccount(phone).setPasswd(PASSWORD).build(), null);
        settle();
        assertTrue("the new number logs in", PreferenceHelper.readBoolean(code, "UserInfo", "isLogin"));
    }

    @Test
    public void aNumberWithAnAccountIsRefused() throws Exception {
        // The page is built without an intent, and login happens after it is created.
        ActChangePhoneNumber page = Robolectric.buildActivity(ActChangePhoneNumber.class).setup().get();
        logIn(page);
        // Seven digits fail the format check and toast at once, with no settle needed.
        page.phoneInput.setText("1390000");
        page.nextButton.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // PHONE is the seeded account's own number, so it passes the format check but belongs to
        // an existing account.
        page.phoneInput.setText(PHONE);
        page.nextButton.performClick();
        settle();
        ActCaptchaPage code = Robolectric.buildActivity(ActCaptchaPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        LoginTest.enter(code, StandInServer.smsCode(PHONE));
        settle();
        // The refusal comes only after the code is entered, as a dialog rather than a toast.
        assertNotNull(BaseLoginActivityTest.inDialog("该手机号已存在账号"));
    }
}
