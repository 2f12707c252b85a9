/*
 * Follows account deletion from the mine tab through ActBindAndSetting to ActLogoutAccount. Each
 * next screen is read from the intent the previous one started and is built with Robolectric.
 * Login state is read from the UserInfo preferences through PreferenceHelper at two points. The
 * first is right after the delete. The second is after a fresh password log-in with the same phone
 * and password, which must leave the state logged out.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 注销账户, from 我的 → 账号设置: the server deletes the account, the app logs out, and the phone
 * has no account any more.
 */
public class ActLogoutAccountTest extends ServerTest {

    @Test
    public void theAccountIsDeleted() throws Exception {
        MainActivity main = BaseLoginActivityTest.start();
        logIn(main);
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        main.findViewById(R.id.account_settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActBindAndSetting.class.getName(), next.getComponent().getClassName());
        ActBindAndSetting settings = Robolectric.buildActivity(ActBindAndSetting.class, next).setup().get();
        settle();
        settings.findViewById(R.id.loginout_lay).performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActLogoutAccount.class.getName(), next.getComponent().getClassName());
        ActLogoutAccount page = Robolectric.buildActivity(ActLogoutAccount.class, next).setup().get();
        // Before anything is deleted, the page shows the logged-in account's name.
        assertEquals("示例读者", ((android.widget.TextView) page.findViewById(R.id.account)).getText().toString());

        settle();
        // assertHittable checks both buttons before logout is tapped.
        ActSettingTest.assertHittable(page.findViewById(R.id.logout), page.findViewById(R.id.cancel));
        page.findViewById(R.id.logout).performClick();
        settle();
        assertFalse("logged out", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
        assertTrue("the page closes", page.isFinishing());

        // The log-in uses the seed PHONE and PASSWORD, and its outcome is read only from the
        // preferences after settle().
        HttpUtil.requestLogin(page, LoginType.PSD_LOGIN, new LoginParams.Builder().setAccount(PHONE).setPasswd(PASSWORD).build(), null);
        settle();
        assertFalse("the account is gone", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
    }
}
