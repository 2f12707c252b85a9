package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.utils.HttpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invoices: a paid order is picked on the invoice page, a company head is filled in (and kept on
 * the phone), and the invoice is then listed in the invoice history with its detail.
 */
public class ActInvoiceListTest extends ServerTest {

    @Test
    public void aPaidOrderIsInvoicedToACompanyHead() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        ActBalanceTest.recharge(main, 30);
        Book book = new Book();
        book.setId("b1");
        book.setType(7);
        HttpUtil.createAndBuyOrder(main, Collections.singletonList(book), "", null, null);
        settle();

        ActInvoiceList invoices = Robolectric.buildActivity(ActInvoiceList.class, new Intent(main, ActInvoiceList.class)).setup().get();
        settle();
        invoices.checkAll.setPressed(true);
        invoices.checkAll.performClick();
        tap(invoices.findViewById(R.id.next_step));
        settle();
        Dialog form = invoices.invoiceDialog;
        ((RadioButton) form.findViewById(R.id.invoice_type_company)).setChecked(true);
        ((TextView) form.findViewById(R.id.company_name)).setText("示例科技有限公司");
        ((TextView) form.findViewById(R.id.company_code)).setText("91110000000000000X");
        ((TextView) form.findViewById(R.id.phone)).setText("13800000000");
        tap(form.findViewById(R.id.ensureId));
        settle();
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast());
        assertEquals("the head is kept on the phone", "示例科技有限公司", LocalDbHelper.listRecentInvoiceHeads(
                DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId).get(0).getName());

        tap(invoices.findViewById(R.id.invoice_history));
        ActInvoiceHistory history = Robolectric.buildActivity(ActInvoiceHistory.class, shadowOf(invoices).getNextStartedActivity()).setup().get();
        settle();
        tap(findPart(history.getWindow().getDecorView(), "30"));
        ActInvoiceDetail detail = Robolectric.buildActivity(ActInvoiceDetail.class, shadowOf(history).getNextStartedActivity()).setup().get();
        settle();
        assertNotNull(findPart(detail.getWindow().getDecorView(), "示例科技有限公司"));
    }
}
