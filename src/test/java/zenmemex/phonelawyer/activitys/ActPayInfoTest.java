package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying for a book: its detail page's buy button opens the pay page; enough balance buys it, and
 * the detail page then shows it as purchased (too little balance: the cart test goes to the recharge page).
 */
public class ActPayInfoTest extends ServerTest {

    @Test
    public void enoughBalanceBuysTheBook() throws Exception {
        // Recharged with 30, exactly the book's price, so the balance ends at 0.0.
        ActBookDetail detail = openBook(30);
        assertNotNull(findPart(detail.getWindow().getDecorView(), "购买电子书"));
        ActPayInfo pay = payPage(detail);
        assertNotNull(findPart(pay.getWindow().getDecorView(), "民法典合同编解读"));
        assertEquals("30.00有米", pay.balance.getText().toString());
        assertTrue("enough: the buy button is on", pay.buyParent.isEnabled());
        tap(pay.buyParent);
        Dialog ensure = ShadowDialog.getLatestDialog();
        tap(ensure.findViewById(R.id.ensure_payId));
        settle();
        assertTrue("bought: the pay page closes", pay.isFinishing());
        assertEquals(401, shadowOf(pay).getResultCode());
        // The two pages are built separately, so the pay page's 401 result is delivered to the
        // detail page by hand.
        shadowOf(detail).receiveResult(new Intent(detail, ActPayInfo.class), 401, null);
        settle();
        assertNotNull("the detail page shows the book as bought", find(detail.getWindow().getDecorView(), "开始阅读"));
        assertEquals("the balance paid it", "0.0", PreferenceHelper.readString(detail, "UserInfo", "User_balance"));
    }


    /** The seed account, recharged with the given amount, on the paid book's detail page. */
    static ActBookDetail openBook(int recharge) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        // Recharged before the detail page opens, so the detail and pay pages read the new
        // balance.
        ActBalanceTest.recharge(main, recharge);
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class,
                new Intent(main, ActBookDetail.class).putExtra("bookId", "b1").putExtra("type", 7)).setup().get();
        settle();
        return detail;
    }

    /** Taps the detail page's buy button and opens the pay page it starts. */
    static ActPayInfo payPage(ActBookDetail detail) throws Exception {
        // The buy button starts the pay page only after settling, so the started intent is read
        // afterwards.
        tap(detail.findViewById(R.id.book_detail_buy_btnId));
        settle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the buy button opens the pay page", next);
        assertEquals(ActPayInfo.class.getName(), next.getComponent().getClassName());
        ActPayInfo pay = Robolectric.buildActivity(ActPayInfo.class, next).setup().get();
        settle();
        return pay;
    }
}
