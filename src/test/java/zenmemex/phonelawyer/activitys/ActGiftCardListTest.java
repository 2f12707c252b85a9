/*
 * Redeems gift card codes on the gift card page and spends them at pay. cardsPage logs in a fresh
 * MainActivity with a chosen recharge. redeem types a code into the add-card dialog and keeps that
 * dialog in the add field, returning the latest dialog after settle. Results are checked through
 * dialog titles and types, tab labels, and the stored balance once a purchase is confirmed. A last
 * test checks that the code field regroups its characters after a deletion.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Gift cards: a code added on the gift card page redeems once (a wrong code and a second try are
 * refused), and the card is then used at pay: 20 balance and the 10 card buy the 30 book. An
 * exchange card gives its book; a combined card shows its activity and buys the activity's books at
 * its price.
 */
public class ActGiftCardListTest extends ServerTest {

    @Test
    public void aGiftCodeRedeemsOnceAndPaysPartOfABook() throws Exception {
        // A 20 balance alone cannot buy the 30 book; the 10 card must cover the rest.
        ActBookDetail detail = ActPayInfoTest.openBook(20);
        ActGiftCardList cards = Robolectric.buildActivity(ActGiftCardList.class, new Intent(detail, ActGiftCardList.class)).setup().get();
        settle();
        redeem(cards, "WRONG000");
        // add still refers to the add-card dialog, whose error text shows for the wrong code and
        // is tapped before the next try.
        assertEquals("a wrong code is refused", View.VISIBLE, add.findViewById(R.id.error_tv).getVisibility());
        tap(add.findViewById(R.id.error_tv));
        // The dashed form is accepted, and the success dialog's title is read.
        assertEquals("添加成功！", title(redeem(cards, "GIFT-2026")));
        // The same code without the dash counts as the card already held, so the update dialog
        // appears instead of a second success.
        assertTrue("a code redeems once: the card is held already", redeem(cards, "GIFT2026") instanceof app.dialog.UpdateGiftCardDialog);

        ActPayInfo pay = ActPayInfoTest.payPage(detail);
        assertNotNull("the card is chosen at pay", findPart(pay.selectGiftCard, "1"));
        // 20 balance + 10 card = 30, the book's price.
        assertTrue("20 balance and the 10 card are enough", pay.buyParent.isEnabled());
        tap(pay.buyParent);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ensure_payId));
        settle();
        assertEquals(401, org.robolectric.Shadows.shadowOf(pay).getResultCode());
        // The card pays 10 and the balance pays the other 20, so 20 − 20 leaves 0.0.
        assertEquals("0.0", PreferenceHelper.readString(pay, "UserInfo", "User_balance"));
    }

    @Test
    public void anExchangeCardGivesItsBook() throws Exception {
        ActGiftCardList cards = cardsPage(0);
        redeem(cards, "GIFT2026");
        confirm(R.id.ensure);
        // The tab labels carry counts: one exchange card and no 优惠卡 are held.
        tap(find(cards.getWindow().getDecorView(), "优惠卡(0)"));
        assertEquals("the tab label turns the page", 1, cards.viewPager.getCurrentItem());
        tap(find(cards.getWindow().getDecorView(), "兑换卡(1)"));
        assertEquals(0, cards.viewPager.getCurrentItem());
        assertNotNull(find(cards.getWindow().getDecorView(), "有效期至 2027.12.31"));
        // 立即兑换 opens the card's book, b2.
        ActBookDetail book = open(cards, find(cards.getWindow().getDecorView(), "立即兑换"), ActBookDetail.class);
        assertEquals("b2", book.getIntent().getStringExtra("bookId"));
        // A 开始阅读 button means the detail page now treats the book as bought.
        assertNotNull("exchanged: the book is bought", waitFor(book, "开始阅读"));
    }

    @Test
    public void aCombinedCardShowsItsActivityAndBuysItsBooksAtItsPrice() throws Exception {
        ActGiftCardList cards = cardsPage(60);
        redeem(cards, "PACK2026");
        confirm(R.id.ensure);
        ActCouponDetail activity = open(cards, find(cards.getWindow().getDecorView(), "查看活动详情"), ActCouponDetail.class);
        // b1 at 30 plus b2 at 45 is 75, and 75 × 0.8 = 60.
        assertNotNull("b1 and b2 at 8折: 60 of 75", waitFor(activity, "支付60.00有米"));
        ActCouponPayInfo pay = open(cards, find(cards.getWindow().getDecorView(), "立即使用"), ActCouponPayInfo.class);
        assertNotNull(waitFor(pay, "民商法读书包"));
        // The 60 recharge exactly covers the 60 price.
        assertTrue("60 balance is enough", pay.buyParent.isEnabled());
        tap(pay.buyParent);
        confirm(R.id.ensure_payId);
        assertEquals(401, org.robolectric.Shadows.shadowOf(pay).getResultCode());
        // 60 − 60 leaves the balance at 0.0.
        assertEquals("0.0", PreferenceHelper.readString(pay, "UserInfo", "User_balance"));
    }

    @Test
    public void deletingTheFirstCharactersOfACodeRegroupsTheRest() throws Exception {
        ActGiftCardList cards = cardsPage(0);
        tap(cards.findViewById(R.id.act_exchange_gift_card_idClik));
        EditText code = ShadowDialog.getLatestDialog().findViewById(com.picc.cn.pdfui.R.id.content);
        code.setText("GIFT2026XX");
        code.getText().delete(0, 3);
        // Deleting the first three characters turns GIFT2026XX into T2026XX, which is regrouped in
        // fours as "T202 6XX".
        assertEquals("T202 6XX", code.getText().toString());
        // The cursor stays at the start, where the deletion happened.
        assertEquals(0, code.getSelectionStart());
    }

    /** The seed account, recharged with the given amount, on its gift card page. */
    private static ActGiftCardList cardsPage(int recharge) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        // The amount is passed as given, so each test chooses the balance its purchase needs.
        ActBalanceTest.recharge(main, recharge);
        ActGiftCardList cards = Robolectric.buildActivity(ActGiftCardList.class, new Intent(main, ActGiftCardList.class)).setup().get();
        settle();
        return cards;
    }

    /**
     * Set by each redeem to the add-card dialog it opened, so a test can still reach that dialog
     * after a result dialog has become the latest.
     */
    private Dialog add;

    /** Types the code into the add-card dialog and confirms; answers the dialog shown last. */
    private Dialog redeem(ActGiftCardList cards, String code) throws Exception {
        tap(cards.findViewById(R.id.act_exchange_gift_card_idClik));
        add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(com.picc.cn.pdfui.R.id.content)).setText(code);
        tap(add.findViewById(R.id.ensure));
        settle();
        // The latest dialog after settle is the server's answer to the code, either a success or
        // an update dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog result) {
        // The title text in state_titleId is what tells a success dialog apart.
        return ((TextView) result.findViewById(R.id.state_titleId)).getText().toString();
    }
}
