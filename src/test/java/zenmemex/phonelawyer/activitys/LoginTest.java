/*
 * Follows the SMS log-in from the main page. loginWithModel with no model opens BaseLoginActivity,
 * the get-code button requests a code, and the code page logs in. StandInServer.smsCode reads back
 * the code the server issued for the phone, so the test types what a user would receive. enter and
 * boxes fill the code page's digit boxes by walking its view tree.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log-in: one-click log-in is unavailable, so the app opens its own page; the SMS code that the
 * server sent logs the phone in, and the app keeps the login and its token.
 */
public class LoginTest extends ServerTest {

    @Test
    public void anSmsCodeLogsThePhoneIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // With null passed, the assertions below require the app to fall back to its own log-in
        // page.
        ActLogin.loginWithModel(main, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("without one-click log-in the app opens its own log-in page", next);
        assertEquals(BaseLoginActivity.class.getName(), next.getComponent().getClassName());

        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class, next).setup().get();
        String phone = "13900001111";
        login.phoneNumberEdit.setText(phone);
        login.agreeCheckBox.setChecked(true);
        settle(); // the app starts no page within 800 ms of the last one (MyUtil.isFastClick)
        login.findViewById(R.id.act_login_getverification_login_btn).performClick();
        Intent captcha = null;
        // Polls up to ten settles for the code page, which starts only after the server answers
        // the code request.
        for (int i = 0; i < 10 && captcha == null; i++) {
            settle();
            captcha = shadowOf(login).getNextStartedActivity();
        }
        // Read after the polling, once the server has handled the request.
        String code = StandInServer.smsCode(phone);
        assertNotNull("the server sent a code", code);
        assertNotNull("the code page opens", captcha);
        assertEquals(ActCaptchaPage.class.getName(), captcha.getComponent().getClassName());

        ActCaptchaPage page = Robolectric.buildActivity(ActCaptchaPage.class, captcha).setup().get();
        assertFalse(PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
        // Each digit goes into its own box; no button is pressed, so the login follows from
        // filling the boxes.
        enter(page, code);
        settle();
        assertTrue("logged in", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
        assertEquals(phone, PreferenceHelper.readString(page, "UserInfo", "Account"));
        // Only non-emptiness is checked, since the token value is the server's.
        assertFalse("the token is kept", PreferenceHelper.readString(page, "UserInfo", "TOKEN").isEmpty());
        assertTrue("the code page closes", page.isFinishing());
    }

    /** Types the code into the code page's boxes, a digit each. */
    static void enter(ActCaptchaPage page, String code) {
        // Boxes are collected in view-tree order, which is taken as digit order; a code longer
        // than the number of boxes would index past the list.
        List<EditText> boxes = new ArrayList<>();
        boxes(page.phoneCodeInput, boxes);
        for (int i = 0; i < code.length(); i++) boxes.get(i).setText(code.substring(i, i + 1));
    }

    /**
     * Depth-first, pre-order walk: a parent is checked before its children, so EditTexts at any
     * depth are found in layout order.
     */
    private static void boxes(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) boxes(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
