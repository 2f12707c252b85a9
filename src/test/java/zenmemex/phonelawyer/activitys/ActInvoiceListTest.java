/*
 * Checks invoicing from the mine tab against the server. Each test recharges first, so the invoice
 * list has a paid recharge to offer. It then picks the recharge through checkCurrent, or all of
 * them through checkAll, and moves on with nextStepView. The InvoiceDialog that the list keeps in
 * invoiceDialog is filled field by field and submitted with ensureId. The first test follows the
 * invoice into the history and detail screens and mails it. The second checks the form's refusals,
 * and the third checks paging under select-all.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.dialog.InvoiceDialog;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Invoices (我的发票): a paid recharge is picked, the invoice is asked for a company head (kept in
 * the local heads for next time), then listed in the invoice records, shown and mailed.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ActInvoiceListTest extends ServerTest {

    @Test
    public void aPaidRechargeIsInvoicedListedAndMailed() throws Exception {
        MainActivity main = openMine();
        ActBalanceTest.recharge(main, 30);
        ActInvoiceList list = open(main, R.id.cell_invoice, ActInvoiceList.class);
        // A recharge of 30 shows as +30.00 in the list; waitFor returns that row.
        assertNotNull("the paid recharge is offered", waitFor(list.listView, "+30.00"));
        // The box is pressed, then clicked; one picked recharge makes the count read 1.
        list.checkCurrent.setPressed(true);
        list.checkCurrent.performClick();
        assertEquals("1", list.countView.getText().toString());
        tap(list.nextStepView);
        settle();

        InvoiceDialog form = list.invoiceDialog;
        // The company type is chosen first, so the company fields are the ones filled below.
        form.findViewById(R.id.invoice_type_company).performClick();
        // The partial name typed after this tap brings up the server's matching heads in
        // company_history. Picking one fills the tax number.
        tap(form.findViewById(R.id.company_name));
        ((EditText) form.findViewById(R.id.company_name)).setText("示例科技");
        tap(waitFor(form.findViewById(R.id.company_history), "示例科技有限公司"));
        assertEquals("the server's head fills the tax number", "91110000000000000X",
                ((EditText) form.findViewById(R.id.company_code)).getText().toString());
        ((EditText) form.findViewById(R.id.mail)).setText("boss@example.com");
        tap(form.findViewById(R.id.ensureId));
        settle();
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast());
        // The head is read back from the local database for the current user, and the one just
        // used is expected at index 0.
        assertEquals("the head is kept for next time", "示例科技有限公司", LocalDbHelper.listRecentInvoiceHeads(
                DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId).get(0).getName());

        // The invoice records open from the list screen. The record is found by its amount 30.00
        // and opens ActInvoiceDetail.
        ActInvoiceHistory history = open(list, R.id.invoice_history, ActInvoiceHistory.class);
        tap(waitFor(history.listView, "30.00"));
        ActInvoiceDetail detail = next(history, ActInvoiceDetail.class);
        assertNotNull(findPart(detail.getWindow().getDecorView(), "示例科技有限公司"));
        assertNotNull(findPart(detail.getWindow().getDecorView(), "91110000000000000X"));
        tap(detail.sendEmailView);
        // The mail dialog is the latest dialog shown. Its address field id comes from the PDF UI
        // library's R, while its OK button id comes from the app's R.
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(com.picc.cn.pdfui.R.id.content)).setText("boss@example.com");
        tap(mail.findViewById(R.id.sOK));
        settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInvoiceNeedsAPickedRechargeACompanysTaxNumberAndARightMail() throws Exception {
        MainActivity main = openMine();
        ActBalanceTest.recharge(main, 30);
        ActInvoiceList list = open(main, R.id.cell_invoice, ActInvoiceList.class);
        assertNotNull(waitFor(list.listView, "+30.00"));
        // Next step with nothing picked is refused with a toast before any dialog opens.
        tap(list.nextStepView);
        assertEquals("请选择至少一条记录", ShadowToast.getTextOfLatestToast());
        list.checkCurrent.setPressed(true);
        list.checkCurrent.performClick();
        tap(list.nextStepView);
        settle();
        InvoiceDialog form = list.invoiceDialog;
        form.findViewById(R.id.invoice_type_company).performClick();
        ((EditText) form.findViewById(R.id.company_name)).setText("某某公司");
        // Each case is {tax number, mail, expected toast}: an empty tax number, a malformed one,
        // then a good tax number with a mail that has no @. Each tap on ensure must be refused
        // with its own message.
        for (String[] c : new String[][]{{"", "x@example.com", "税号不能为空"}, {"91-11", "x@example.com", "请输入正确的税号"},
                {"91110000000000000X", "x.example.com", "请输入正确的邮箱"}}) {
            ((EditText) form.findViewById(R.id.company_code)).setText(c[0]);
            ((EditText) form.findViewById(R.id.mail)).setText(c[1]);
            tap(form.findViewById(R.id.ensureId));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        settle();
        // Every submit was refused, so the recharge is still offered in the list.
        assertNotNull("nothing was invoiced: the recharge is still offered", findPart(list.listView, "+30.00"));
    }

    @Test
    public void selectingAllLoadsTheLaterPagesFirst() throws Exception {
        MainActivity main = openMine();
        // Six recharges of 1 to 6 add up to 21.00, and they are one more than a page of five
        // holds.
        for (int yuan = 1; yuan <= 6; yuan++) ActBalanceTest.recharge(main, yuan);
        ActInvoiceList list = open(main, R.id.cell_invoice, ActInvoiceList.class);
        assertNotNull(waitFor(list.listView, "+6.00"));
        // At this point only the first page is loaded.
        assertEquals("a page holds five", 5, list.orders.size());
        list.checkAll.setPressed(true);
        // Select-all must fetch the remaining page too, so all six are counted and summed:
        // 1+2+3+4+5+6 = 21.00.
        list.checkAll.performClick();
        settle();
        assertEquals("6", list.countView.getText().toString());
        assertEquals("21.00", list.allMoneyView.getText().toString());
    }
}
