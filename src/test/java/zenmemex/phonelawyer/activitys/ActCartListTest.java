/*
 * Follows one purchase through the cart, pay and recharge activities, building each next activity
 * from the intent its predecessor started. Results that Robolectric would not deliver are handed
 * back with receiveResult. StandInServer keeps the recharge unpaid until markPaid is called with
 * the trade number taken from the last PayTask order. Only then does the pay page enable its buy
 * button, and its result code lets the cart drop the bought book.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart: a book added from its detail page is listed and checked out; with no balance the pay
 * page leads to recharge, whose Alipay payment stays unpaid until the test marks it paid; then the
 * order is paid from the balance and the cart is empty.
 */
public class ActCartListTest extends ServerTest {

    @Test
    public void aCartOrderIsPaidOnlyAfterTheRechargeIsMarkedPaid() throws Exception {
        ActBookDetail detail = ActPayInfoTest.openBook(0);
        tap(detail.findViewById(R.id.book_detail_add_cart_btnId));
        settle();
        // The book is already in the cart, so a second tap on the same button starts the cart
        // instead of adding it again.
        tap(detail.findViewById(R.id.book_detail_add_cart_btnId));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("in the cart already: the cart opens", ActCartList.class.getName(), next.getComponent().getClassName());
        ActCartList cart = Robolectric.buildActivity(ActCartList.class, next).setup().get();
        settle();
        assertNotNull(find(cart.listView, "民法典合同编解读"));
        // One book at 30 gives the total 30.00 with the 有米 label.
        assertEquals("合计：30.00有米", cart.totalView.getText().toString());

        tap(cart.settleButton);
        settle();
        ActPayInfo pay = Robolectric.buildActivity(ActPayInfo.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        settle();
        assertFalse("no balance: the buy button is off", pay.buyParent.isEnabled());
        tap(find(pay.getWindow().getDecorView(), "去充值"));
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        settle();
        // A GONE progress layout shows the options request has answered before an amount is
        // tapped.
        assertEquals("the options are loaded: no 加载中", View.GONE, charge.progressLayout.getVisibility());
        tap(find(charge.chargeListView, "30"));
        Dialog ways = ShadowDialog.getLatestDialog();
        // The Alipay row is chosen in the payment-way dialog before it is confirmed.
        tap(ways.findViewById(R.id.alipay_parent));
        tap(ways.findViewById(R.id.ensure));
        settle();
        // The return from recharge is imitated by delivering a result to pay. With the trade still
        // unpaid, the refreshed balance stays at zero.
        shadowOf(pay).receiveResult(new Intent(pay, ChargeActivity.class), 0, null);
        settle();
        assertFalse("the recharge is unpaid: still no balance", pay.buyParent.isEnabled());

        // markPaid must report that it found the trade, whose number is cut from the order string
        // PayTask recorded last.
        assertTrue(StandInServer.markPaid(ActBalanceTest.tradeNo(PayTask.lastOrderForTest())));
        shadowOf(pay).receiveResult(new Intent(pay, ChargeActivity.class), 0, null);
        settle();
        assertTrue("paid: the buy button is on", pay.buyParent.isEnabled());
        tap(pay.buyParent);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ensure_payId));
        settle();
        // The cart is given the pay page's own result code, and that result must empty it.
        shadowOf(cart).receiveResult(new Intent(cart, ActPayInfo.class), shadowOf(pay).getResultCode(), null);
        settle();
        assertTrue("bought: the cart is empty", cart.books.isEmpty());
    }
}
