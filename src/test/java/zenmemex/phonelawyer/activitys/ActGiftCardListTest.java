package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
 * refused), and the card is then used at pay: 20 balance and the 10 card buy the 30 book.
 */
public class ActGiftCardListTest extends ServerTest {

    @Test
    public void aGiftCodeRedeemsOnceAndPaysPartOfABook() throws Exception {
        ActBookDetail detail = ActPayInfoTest.openBook(20);
        ActGiftCardList cards = Robolectric.buildActivity(ActGiftCardList.class, new Intent(detail, ActGiftCardList.class)).setup().get();
        settle();
        redeem(cards, "WRONG000");
        assertEquals("a wrong code is refused", View.VISIBLE, add.findViewById(R.id.error_tv).getVisibility());
        tap(add.findViewById(R.id.error_tv));
        assertEquals("添加成功！", title(redeem(cards, "GIFT-2026")));
        assertTrue("a code redeems once: the card is held already", redeem(cards, "GIFT2026") instanceof app.dialog.UpdateGiftCardDialog);

        ActPayInfo pay = ActPayInfoTest.payPage(detail);
        assertNotNull("the card is chosen at pay", findPart(pay.selectGiftCard, "1"));
        assertTrue("20 balance and the 10 card are enough", pay.buyParent.isEnabled());
        tap(pay.buyParent);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ensure_payId));
        settle();
        assertEquals(401, org.robolectric.Shadows.shadowOf(pay).getResultCode());
        assertEquals("0.0", PreferenceHelper.f(pay, "UserInfo", "User_balance"));
    }

    private Dialog add;

    /** Types the code into the add-card dialog and confirms; answers the dialog shown last. */
    private Dialog redeem(ActGiftCardList cards, String code) throws Exception {
        tap(cards.findViewById(R.id.act_exchange_gift_card_idClik));
        add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(com.picc.cn.pdfui.R.id.content)).setText(code);
        tap(add.findViewById(R.id.ensure));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog result) {
        return ((TextView) result.findViewById(R.id.state_titleId)).getText().toString();
    }
}
