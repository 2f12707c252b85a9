/*
 * Covers the 收藏夹 folder screens and the 已删 list. Folders are made and renamed through input
 * dialogs, and the popup window is read from the application shadow. A book is collected into the
 * renamed folder from a directly built detail page. For removals, a purchase is made, removed by a
 * long press on its row in the 已购 tab, restored from the 已删 list, and the list is refreshed to
 * confirm the server agrees. The private helpers fill the first input field in a dialog and
 * confirm it.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.home.HasBuyHomeFgtTest;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collections (收藏夹): a folder is made and renamed, a book is collected into it from its detail
 * page, and the folder lists it. 已删: a purchase removed from the 已购 tab by a long press is listed and restored.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActCollectionNameListTest extends ServerTest {

    @Test
    public void aFolderIsMadeRenamedAndFilledFromADetailPage() throws Exception {
        MainActivity main = openMine();
        ActCollectionNameList folders = open(main, R.id.fgt_mine_linlay_like_findId, ActCollectionNameList.class);
        // The header's right-hand text opens the dialog for a new folder's name.
        tap(folders.findViewById(R.id.common_head_right_tv));
        type(ShadowDialog.getLatestDialog(), "判例收藏");
        View row = waitFor(folders, "判例收藏");
        assertNotNull("the new folder is listed", row);

        ((ViewGroup) row.getParent()).findViewById(R.id.popImagId).performClick();
        // The menu button sits in the same row as the folder's name, and the menu it opens is read
        // as the application's latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.collection_pop_menu_reNameId).performClick();
        type(ShadowDialog.getLatestDialog(), "民法收藏");
        assertNotNull("the folder has its new name", waitFor(folders, "民法收藏"));
        // waitFor gives null when the text never appears, so the old name must be gone.
        assertNull(waitFor(folders, "判例收藏"));

        // The detail page is built directly with bookId b1 and type 7, the ids the seeded book
        // uses in the other tests.
        ActBookDetail book = Robolectric.buildActivity(ActBookDetail.class,
                new Intent(main, ActBookDetail.class).putExtra("bookId", "b1").putExtra("type", 7)).setup().get();
        waitFor(book, "民法典合同编解读");
        tap(book.findViewById(R.id.head_title_view_likeId));
        settle();
        Dialog collect = ShadowDialog.getLatestDialog();
        // The collect dialog lists the folders by name, and the renamed folder is picked before
        // the dialog's completion button is clicked.
        tap(waitFor(collect.getWindow().getDecorView(), "民法收藏"));
        settle();
        collect.findViewById(R.id.compeleteId).performClick();
        settle();

        // Opening the folder lists its books, which shows the collect request reached the server.
        ActCollectionListNew list = open(folders, waitFor(folders, "民法收藏"), ActCollectionListNew.class);
        assertNotNull("the folder lists the collected book", waitFor(list, "民法典合同编解读"));
    }

    @Test
    public void aRemovedPurchaseIsListedAndRestored() throws Exception {
        MainActivity main = openMine();
        // The book must be bought first, or the 已购 tab has nothing to remove.
        HasBuyHomeFgtTest.buy(main, "b1:7");
        main.findViewById(R.id.rb_yigouId).performClick();
        settle();
        View row = waitFor(main.buyFragment.getView(), "民法典合同编解读");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        row.performLongClick(); // the 已购 row offers its removal
        // The removal is picked by its text from the popup that the long press opened.
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从已购中移除"));
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // findPart gives null, so no view in the tab shows the title any longer.
        assertNull("the 已购 tab no longer lists it", findPart(main.buyFragment.getView(), "民法典合同编解读"));
        main.findViewById(R.id.rb_mineId).performClick();

        ActCollectionList deleted = open(main, R.id.fgt_mine_has_deleteLayId, ActCollectionList.class);
        assertNotNull("the removed book is listed", waitFor(deleted, "民法典合同编解读"));
        // The list holds a single row, so the first recovery button found belongs to the removed
        // book.
        tap(deleted.listView.findViewById(R.id.main_adapter_recoveryId));
        settle();
        assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
        // Restoring the only row leaves the empty-state text.
        assertNotNull("the list is empty", waitFor(deleted, "暂无已删记录"));
        // A refresh reloads from the server, so the check below does not rest on the locally
        // cleared list.
        deleted.onRefresh();
        settle();
        assertNull("the server has it restored", findPart(deleted.listView, "民法典合同编解读"));
    }

    @Test
    public void theRemovedPurchasesShowAFailedRequest() throws Exception {
        MainActivity main = openMine();
        // The server is stopped before the list opens, so its first load fails.
        StandInServer.stop();
        ActCollectionList deleted = open(main, R.id.fgt_mine_has_deleteLayId, ActCollectionList.class);
        assertNotNull(waitFor(deleted, "请求失败"));
    }

    /** Types the text into the shown input dialog and confirms it. */
    private static void type(Dialog input, String text) throws Exception {
        // The first EditText in the dialog's view tree gets the text, and sOK confirms it.
        edit(input.getWindow().getDecorView()).setText(text);
        input.findViewById(R.id.sOK).performClick();
        settle();
    }

    /**
     * Depth-first search: the view itself if it is an EditText, otherwise the first match among
     * its children in child order, or null when the tree has none.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
