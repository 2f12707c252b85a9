package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.EditTextDialog;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account management from the mine tab: a new nickname and an address are saved to the server,
 * so that they come back with the next log-in.
 */
public class ActAccountManageTest extends ServerTest {

    /** Logs in, then 我的 → the user's name: the account page. */
    static ActAccountManage openAccount() throws Exception {
        MainActivity main = BaseLoginActivityTest.start();
        logIn(main);
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        TextView name = main.findViewById(R.id.mine_usr_nameId);
        assertEquals("the mine tab shows the user", "示例读者", name.getText().toString());
        tap(name);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActAccountManage.class.getName(), next.getComponent().getClassName());
        ActAccountManage page = Robolectric.buildActivity(ActAccountManage.class, next).setup().get();
        settle();
        return page;
    }

    @Test
    public void aNewNicknameAndAddressAreKeptByTheServer() throws Exception {
        ActAccountManage page = openAccount();
        tap(find(page.getWindow().getDecorView(), "示例读者"));
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("新读者");
        dialog.findViewById(R.id.sOK).performClick();
        settle();
        assertNotNull("the page shows the new name", find(page.getWindow().getDecorView(), "新读者"));

        assertEquals("点击添加", ((TextView) page.findViewById(R.id.address)).getText().toString());
        page.findViewById(R.id.address_parent).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        ActAddress address = Robolectric.buildActivity(ActAddress.class, next).setup().get();
        address.addressEdit.setText("北京市海淀区");
        address.submitButton.performClick();
        settle();
        assertEquals(100, shadowOf(address).getResultCode());
        shadowOf(page).receiveResult(next, 100, null);
        assertEquals("点击修改", ((TextView) page.findViewById(R.id.address)).getText().toString());

        MyUtil.logout(page, false);
        logIn(page);
        assertEquals("新读者", PreferenceHelper.f(page, "UserInfo", "Usr_nikeName"));
        assertEquals("北京市海淀区", PreferenceHelper.f(page, "UserInfo", "ADDRESS"));
    }
}
