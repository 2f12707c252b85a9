/*
 * Drives the order history screen with Robolectric against the server that ServerTest sets up.
 * Each test starts MainActivity, logs in and places an order through HttpUtil.createAndBuyOrder
 * for the book from book(). Only then does it build ActHistoryOrderList, so the screen's first
 * load includes the order. The first test recharges 30 before ordering, so the order is paid. The
 * second has no balance, so it drives the unpaid row's pay, cancel and delete buttons in that
 * order. Every request or screen build is followed by settle() before anything is asserted.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.utils.HttpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Order history: an order made without balance is listed as unpaid; paying it from an empty
 * balance leaves it unpaid; cancelling and deleting it take effect on the server. A paid order is
 * listed as completed with its pay time, and nothing to pay.
 */
public class ActHistoryOrderListTest extends ServerTest {

    @Test
    public void aPaidOrderIsCompletedWithItsPayTime() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        // The recharge comes before the order is placed, so the order can be paid from the
        // balance.
        ActBalanceTest.recharge(main, 30);
        HttpUtil.createAndBuyOrder(main, Collections.singletonList(book()), "", null, null);
        settle();
        // The history screen is built after the order exists, and its all-orders fragment's list
        // view is the view searched below.
        View list = Robolectric.buildActivity(ActHistoryOrderList.class, new Intent(main, ActHistoryOrderList.class)).setup().get().allFragment.listView;
        settle();
        assertNotNull(find(list, "已完成"));
        TextView paid = (TextView) findPart(list, "付款时间：");
        // The pay time must follow the label as a four-digit year and two-digit month, day, hour,
        // minute and second. The first argument prints the actual text if the match fails.
        assertTrue(paid.getText().toString(), paid.getText().toString().matches("付款时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Null means no view in the list carries the pay text, so the paid row offers no pay
        // button.
        assertNull("nothing to pay", findPart(list, "支付"));
    }

    @Test
    public void anUnpaidOrderStaysUnpaidIsCancelledAndDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        HttpUtil.createAndBuyOrder(main, Collections.singletonList(book()), "", null, null);
        settle();
        ActHistoryOrderList orders = Robolectric.buildActivity(ActHistoryOrderList.class, new Intent(main, ActHistoryOrderList.class)).setup().get();
        settle();
        View list = orders.allFragment.listView;
        assertNotNull(find(list, "民法典合同编解读"));
        assertNotNull(find(list, "待付款"));

        // The pay button is found by id inside the list. Without balance the payment does not go
        // through, so the fragment is reloaded before the state is checked again.
        tap(list.findViewById(R.id.order_payId));
        settle();
        orders.allFragment.reload();
        settle();
        assertNotNull("no balance: the order stays unpaid", find(list, "待付款"));

        // The same unpaid row is cancelled; its new state is checked without a reload here.
        tap(list.findViewById(R.id.order_cancelId));
        settle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(list, "交易取消"));
        tap(list.findViewById(R.id.order_deleteId));
        settle();
        // The empty-list text is searched in the fragment's own root view, not in its list view.
        assertNotNull("deleted: no orders left", findPart(orders.allFragment.getView(), "你还没有相关的订单"));
    }

    /**
     * Both tests order this one book, id b1 with type 7, the same id and type the pay test opens.
     */
    private static Book book() {
        Book book = new Book();
        book.setId("b1");
        book.setType(7);
        return book;
    }
}
