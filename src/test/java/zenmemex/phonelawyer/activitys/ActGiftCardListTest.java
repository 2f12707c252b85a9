package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.AddGiftCardDialog;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.next;
import static app.home.MineFragment2Test.open;
import static app.home.MineFragment2Test.openMine;
import static app.home.MineFragment2Test.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Gift cards and coupons (领券中心): a code adds its card once, a wrong or used code is refused in
 * the dialog, and a coupon is used from its card, which leads to its book, whose pay page
 * offers both cards.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ActGiftCardListTest extends ServerTest {

    @Test
    public void codesAddCardsOnceAndACouponLeadsToItsBook() throws Exception {
        MainActivity main = openMine();
        ActGiftCardList cards = open(main, R.id.fgt_mine_accoun_certificateId, ActGiftCardList.class);
        assertNotNull(waitFor(cards, "兑换卡(0)"));
        tap(cards.findViewById(R.id.act_exchange_gift_card_idClik));
        AddGiftCardDialog add = (AddGiftCardDialog) ShadowDialog.getLatestDialog();

        redeem(add, "NOSUCHCODE");
        assertEquals("a wrong code: the error view", View.VISIBLE, add.errorText.getVisibility());
        assertEquals("兑换码无效或已使用，请重新输入", add.errorText.getText().toString());
        tap(add.errorText);
        redeem(add, "gift-2026");
        assertNotNull(findPart(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加成功"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ensure));
        assertNotNull("the card is listed", waitFor(cards, "新人礼品卡"));
        assertNotNull(waitFor(cards, "兑换卡(1)"));

        tap(cards.findViewById(R.id.act_exchange_gift_card_idClik));
        redeem(add, "GIFT2026");
        assertEquals("a used code is refused", View.VISIBLE, add.errorText.getVisibility());
        tap(add.findViewById(R.id.close));

        tap(cards.findViewById(R.id.act_exchange_gift_card_idClik));
        redeem(add, "SAVE5");
        Dialog result = ShadowDialog.getLatestDialog();
        tap(result.findViewById(R.id.ensure));
        assertNotNull(waitFor(cards, "优惠卡(1)"));
        View use = waitFor(cards, "立即使用");
        assertNotNull("the coupon is listed with its use button", use);
        tap(use);
        settle();
        ActBookDetail book = next(cards, ActBookDetail.class);
        assertEquals("b1", book.getIntent().getStringExtra("bookId"));

        tap(book.findViewById(R.id.book_detail_buy_btnId));
        settle();
        ActPayInfo pay = next(book, ActPayInfo.class);
        assertNotNull("both cards are chosen at pay", waitFor(pay, "已默认选择2张礼品卡"));
        tap(pay.findViewById(R.id.select_gift_card));
        ActGiftCardList chosen = next(pay, ActGiftCardList.class);
        assertNotNull(waitFor(chosen, "满30减5优惠券"));
        assertNotNull(waitFor(chosen, "新人礼品卡"));
    }

    static void redeem(AddGiftCardDialog add, String code) throws Exception {
        add.codeEdit.setText(code);
        tap(add.confirmText);
        settle();
    }
}
