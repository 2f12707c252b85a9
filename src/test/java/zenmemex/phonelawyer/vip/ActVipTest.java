/*
 * Logs in, opens the VIP page through ActVip.start and pays by Alipay through PayTask, which
 * answers unpaid unless told otherwise, so the first purchase fails and a reopened page still
 * offers 立即开通. Only after StandInServer.markPaid accepts the order's trade number does a fresh
 * page show 立即续费 and a purchase record.
 */
package zenmemex.phonelawyer.vip;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying VIP: the Alipay payment of a package stays unpaid, and the page shows no membership,
 * until the test marks it paid; then the page shows the membership and its purchase record.
 */
public class ActVipTest extends ServerTest {

    @Test
    public void vipIsBoughtOnlyWhenTheTestMarksItsPaymentPaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        ActVip vip = open(main);
        assertNotNull("the first package's price shows", find(vip.getWindow().getDecorView(), "18.00"));
        assertEquals("立即开通", vip.ensureText.getText().toString());
        // Ticked before the confirm button, whose tap then brings up the payment dialog read back
        // as the latest dialog.
        tap(find(vip.getWindow().getDecorView(), "我已阅读并同意"));
        tap(vip.findViewById(R.id.ensure_parent));
        Dialog pay = ShadowDialog.getLatestDialog();
        tap(pay.findViewById(R.id.pay_way_alipayId));
        settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast().trim());
        assertEquals("no membership", "立即开通", open(main).ensureText.getText().toString());

        // The trade number is taken from the order string of the last payV2 call, the failed one
        // above.
        assertTrue(StandInServer.markPaid(zenmemex.phonelawyer.activitys.ActBalanceTest.tradeNo(PayTask.lastOrderForTest())));
        vip = open(main);
        assertEquals("the membership shows", "立即续费", vip.ensureText.getText().toString());
        touch(find(vip.getWindow().getDecorView(), "购买记录"));
        ActVipBuyRecord records = Robolectric.buildActivity(ActVipBuyRecord.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        settle();
        assertNotNull("the purchase is recorded", findPart(records.getWindow().getDecorView(), "月度会员"));
    }

    /**
     * Each call starts and settles a new ActVip, so the page loads the membership state afresh.
     */
    private static ActVip open(MainActivity main) throws Exception {
        ActVip.start(1, main);
        ActVip vip = Robolectric.buildActivity(ActVip.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return vip;
    }
}
