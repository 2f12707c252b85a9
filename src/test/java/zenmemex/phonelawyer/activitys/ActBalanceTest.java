/*
 * Exercises the balance page's recharge and certificate flows and checks the balance text after
 * each step. payThirty drives the amount dialog and the payment-method dialog. Money arrives only
 * after StandInServer.markPaid is called with the order's trade number, which tradeNo pulls out of
 * the Alipay order string. certify runs the certificate page and copies its result code back to
 * the balance page by hand. The package-level recharge helper lets other tests give the logged-in
 * user a paid balance without the screens.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callback.HttpCallback;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.HttpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * The balance page: recharge through the Alipay stand-in stays unpaid until the test marks it paid;
 * then the balance and the recharge records show it. A recharge certificate (出证) is credited once.
 */
public class ActBalanceTest extends ServerTest {

    @Test
    public void aRechargeStaysUnpaidUntilPaidThenShowsInTheBalanceAndRecords() throws Exception {
        // The balance page is built on its own after a MainActivity has logged in, so it starts
        // with a logged-in user.
        logIn(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActivityController<ActBalance> controller = Robolectric.buildActivity(ActBalance.class).setup();
        ActBalance page = controller.get();
        settle();
        assertEquals("0.00", page.balanceView.getText().toString());
        payThirty(page);
        assertEquals("the Alipay stand-in answers unpaid", "支付失败", ShadowToast.getTextOfLatestToast().trim());
        // The pause and resume cycle is how the test makes the page show the balance afresh, both
        // while the order is unpaid and after markPaid.
        controller.pause().resume();
        settle();
        assertEquals("unpaid: nothing credited", "0.00", page.balanceView.getText().toString());

        // PayTask.lastOrderForTest gives the order string the page passed to PayTask, and markPaid
        // must return true for the trade number taken from it.
        assertTrue(StandInServer.markPaid(tradeNo(PayTask.lastOrderForTest())));
        controller.pause().resume();
        settle();
        assertEquals("30.00", page.balanceView.getText().toString());
        tap(page.chargeRecodeButton);
        Intent next = shadowOf(page).getNextStartedActivity();
        ActChargeRecode records = Robolectric.buildActivity(ActChargeRecode.class, next).setup().get();
        settle();
        assertNotNull("the recharge is recorded", findPart(records.listView, "30.00"));
    }

    @Test
    public void aPaymentTheServerHasNotSeenPaidCreditsNothing() throws Exception {
        logIn(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActBalance page = Robolectric.buildActivity(ActBalance.class).setup().get();
        settle();
        // Status 9000 makes the payment SDK tell the app it succeeded, while the server's order
        // stays unpaid.
        PayTask.setNextResultStatusForTest("9000");
        payThirty(page);
        for (int i = 0; i < 3; i++) settle();
        // With no toast shown the empty string is compared, so a missing toast fails the assertion
        // instead of reaching trim().
        assertEquals("the app reports success", "支付成功", ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast().trim() : "");
        assertEquals("the server pays nothing it has not seen paid", "0.00", page.balanceView.getText().toString());
    }

    @Test
    public void aCertificateIsCreditedToTheBalanceOnce() throws Exception {
        logIn(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActBalance page = Robolectric.buildActivity(ActBalance.class).setup().get();
        settle();
        certify(page, "ZS20260001");
        assertEquals("出证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("the balance page reloads", "50.00", page.balanceView.getText().toString());
        // The second run's certificate page is kept, because the records page is opened from its
        // record button.
        ActCertificate again = certify(page, "ZS20260001");
        assertEquals("该证书已出证", ShadowToast.getTextOfLatestToast());
        assertEquals("50.00", page.balanceView.getText().toString());
        ActChargeRecode records = open(again, again.recordButton, ActChargeRecode.class);
        assertNotNull("the certificate is recorded", findPart(records.listView, "50"));
    }

    /** Opens 出证 from the balance page, submits the code and hands the page's result back; the page. */
    private static ActCertificate certify(ActBalance page, String code) throws Exception {
        // The certificate page is started for a result. The test reads it with
        // getNextStartedActivityForResult and later returns the certificate page's result code
        // against the same intent.
        tapLater(page.certificateButton);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ActCertificate certificate = Robolectric.buildActivity(ActCertificate.class, started.intent).setup().get();
        certificate.codeInput.setText(code);
        tap(certificate.submitButton);
        settle();
        // Whatever code the certificate page set after submitting is passed back, a refused code
        // included, always with null data.
        shadowOf(page).receiveResult(started.intent, shadowOf(certificate).getResultCode(), null);
        settle();
        return certificate;
    }

    /** Recharges 30 through the balance page's dialog and Alipay. */
    private static void payThirty(ActBalance page) throws Exception {
        tap(find(page.getWindow().getDecorView(), "充值"));
        settle();
        Dialog amounts = ShadowDialog.getLatestDialog();
        tap(find(amounts.getWindow().getDecorView(), "30元"));
        // The charge button replaces the amount dialog with the payment-method dialog, so the
        // latest dialog is read again.
        tap(amounts.findViewById(R.id.charge));
        Dialog ways = ShadowDialog.getLatestDialog();
        tap(ways.findViewById(R.id.alipay_parent));
        tap(ways.findViewById(R.id.ensure));
        settle();
    }

    /** A test's own recharge: asks the server for an Alipay recharge order (custom amount) and marks it paid. */
    static void recharge(Activity a, int amount) throws Exception {
        // An amount of 0 returns at once and sends no order request.
        if (amount == 0) return;
        final String[] order = new String[1];
        // The callback only stores the answer; the loop below runs up to ten settle() rounds and
        // stops as soon as the order string is stored.
        HttpUtil.getAlipayOrder(a, "100000001", "" + amount, false, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                order[0] = t;
            }
        });
        for (int i = 0; i < 10 && order[0] == null; i++) settle();
        assertTrue("the recharge is marked paid", StandInServer.markPaid(tradeNo(order[0])));
        HttpUtil.getBalance(a, null);
        settle();
    }

    public static String tradeNo(String order) {
        // The order string arrives URL-encoded, so it is decoded first. The pattern expects the
        // pair with no spaces: for example "out_trade_no":"R123" gives R123. The match stops at
        // the first character that is not a letter, digit or underscore.
        Matcher m = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(Uri.decode(order));
        assertTrue("an Alipay order: " + order, m.find());
        return m.group(1);
    }
}
