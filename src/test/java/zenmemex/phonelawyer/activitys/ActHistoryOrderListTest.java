package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.fragments.FgtOrder;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import static app.home.MineFragment2Test.confirm;
import static app.home.MineFragment2Test.next;
import static app.home.MineFragment2Test.open;
import static app.home.MineFragment2Test.openMine;
import static app.home.MineFragment2Test.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Order history (历史订单): the server's orders are listed; paying with no balance leaves the order
 * unpaid and offers a recharge; cancelling and deleting change the server's orders.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ActHistoryOrderListTest extends ServerTest {

    @Test
    public void ordersArePaidOnlyThroughRechargeCancelledAndDeleted() throws Exception {
        MainActivity main = openMine();
        unpaidOrder(main, "b1");
        unpaidOrder(main, "b2");
        ActHistoryOrderList page = open(main, R.id.fgt_mine_order_historyLayId, ActHistoryOrderList.class);
        FgtOrder all = page.allFragment;
        assertNotNull(waitFor(all.listView, "刑法总论十讲"));
        View row = row(all.listView, "刑法总论十讲");
        assertEquals("待付款", text(row, R.id.order_stateId));
        assertEquals("45.00有米", text(row, R.id.order_all_priceId));

        tap(row.findViewById(R.id.order_payId));
        settle();
        confirm(R.id.sOK);
        next(page, ChargeActivity.class);
        assertEquals("no balance: the order stays unpaid", "待付款", text(row(all.listView, "刑法总论十讲"), R.id.order_stateId));

        tap(row(all.listView, "民法典合同编解读").findViewById(R.id.order_cancelId));
        settle();
        assertEquals("交易取消", text(row(all.listView, "民法典合同编解读"), R.id.order_stateId));
        assertNull("the unpaid tab no more", findPart(page.waitPayFragment.listView, "民法典合同编解读"));
        tab(page, 3);
        assertNotNull("the cancelled tab lists it", row(page.cancelFragment.listView, "民法典合同编解读"));

        tab(page, 0);
        tap(row(all.listView, "民法典合同编解读").findViewById(R.id.order_deleteId));
        settle();
        assertNull("deleted: the server lists it no more", findPart(all.listView, "民法典合同编解读"));
        assertNotNull(findPart(all.listView, "刑法总论十讲"));
    }

    static void tab(ActHistoryOrderList page, int position) throws Exception {
        ((TabLayout) page.findViewById(R.id.act_shop_detail_tabLayoutId)).getTabAt(position).select();
        settle();
    }

    /** The app's own order call for one book, which the account's empty balance can't pay. */
    static void unpaidOrder(Activity a, String bookId) throws Exception {
        Book book = new Book();
        book.setId(bookId);
        book.setType(7);
        HttpUtil.createAndBuyOrder(a, Collections.singletonList(book), null, null, null);
        settle();
    }

    /** The list row that shows the text, scrolled to (an order's row is taller than the screen). */
    static View row(ListView list, String text) throws Exception {
        settle();
        View v = findPart(list, text);
        for (int i = 0; v == null && i < list.getCount(); i++) {
            list.setSelection(i);
            settle();
            v = findPart(list, text);
        }
        assertNotNull("listed: " + text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
