/*
 * Opens the mine page, makes a recharge of 30 with ActBalanceTest's helper, then starts the
 * invoice screen and waits for the row showing +30.00 on its first tab.
 */
package zenmemex.phonelawyer.activitys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertNotNull;

/**
 * The two-tab invoice screen (开具发票): its pager shows the invoice page with the paid recharges.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActInvoiceListNewTest extends ServerTest {

    @Test
    public void theFirstTabListsAPaidRecharge() throws Exception {
        MainActivity main = openMine();
        ActBalanceTest.recharge(main, 30);
        // setup drives the activity through create, start and resume, so its first page starts
        // loading.
        ActInvoiceListNew invoices = Robolectric.buildActivity(ActInvoiceListNew.class).setup().get();
        assertNotNull("the invoice page lists the recharge", waitFor(invoices, "+30.00"));
    }
}
