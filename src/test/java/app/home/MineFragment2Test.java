package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.ApiUrls;
import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActAuthentication;
import zenmemex.phonelawyer.activitys.ActCalculator;
import zenmemex.phonelawyer.activitys.ActSearchNewTest;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab (我的), logged in: its small utilities (calculator, identity check, customer service,
 * 刑审专业库), and the way into the library screens that the other tests of this package and of
 * activitys follow.
 */
public class MineFragment2Test extends ServerTest {

    /**
     * Starts the program, logs the seed account in (after the start: a new version logs out whoever
     * was logged in before it) and opens the mine tab.
     */
    public static MainActivity openMine() throws Exception {
        // The seed account logs in only after this start, because a new version logs out whoever
        // was logged in before it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        logIn(RuntimeEnvironment.getApplication()); // not the main screen: a page that logs in closes
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        return main;
    }

    @Test
    public void theSmallUtilitiesOpen() throws Exception {
        MainActivity main = openMine();
        assertNotNull(waitFor(open(main, R.id.fgt_mine_parentlay_calculatorId, ActCalculator.class), "计算器"));
        assertNotNull(waitFor(open(main, R.id.fgt_mine_parentlay_authenticationId, ActAuthentication.class), "身份验证"));

        tap(main.findViewById(R.id.head_title_view_likeId));
        // Tapping the title bar's like view shows the customer service dialog. It is taken as the
        // latest dialog, so no other dialog may open in between.
        Dialog service = ShadowDialog.getLatestDialog();
        assertNotNull("the customer service dialog shows", service);
        service.findViewById(R.id.serviceTelId).performClick();
        // The number is not dialled directly. The dial screen opens with the number from
        // R.string.user_service_phone filled in.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertNotNull("tapping the number dials it", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.user_service_phone), dial.getDataString());

        settle(); // a screen started within 800 ms of the last one is dropped
        tap(find(main.getWindow().getDecorView(), "刑审专业库"));
        settle();
        Intent library = shadowOf(main).getNextStartedActivity();
        assertNotNull("刑审专业库 opens the address the server gives in a browser", library);
        assertEquals(Intent.ACTION_VIEW, library.getAction());
        assertEquals(ApiUrls.BASE_URL + "h5/library", library.getDataString());
    }

    /** After the app starts again, the user who logged in before is still shown. */
    @Test
    public void aLoginOutlivesARestart() throws Exception {
        openMine();
        // a new process: the app's state is the classes' first values, the saved login stays
        AppConstants.loggedIn = false;
        AppConstants.userNickname = " ";
        RuntimeEnvironment.getApplication().onCreate();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        // This is the seed account's nickname. The mine tab must read it from the saved login, not
        // from the fields set back above.
        assertEquals("示例读者", ((TextView) main.findViewById(R.id.mine_usr_nameId)).getText().toString());
    }
}
