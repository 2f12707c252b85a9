package zenmemex.phonelawyer.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the home tab: a word finds the server's items of each type, the word highlighted, one
 * tab a type; a found law opens its detail page; the word is kept in the search history, shown the
 * next time, and cleared. A blank word is refused; a word without hits shows the no-result panel
 * and related words, and no longer the earlier hits.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActSearchNewTest extends ServerTest {


    /** The home tab's search box opens the search page. */
    static Intent openSearch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tapLater(main.findViewById(R.id.search_mainId));
        // The tap only records the intent. The caller builds the search page from the returned
        // intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActSearchNew.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> tabs(ActSearchNew search) {
        List<String> names = new ArrayList<>();
        // String.valueOf turns a tab without text into "null" rather than throwing.
        for (int i = 0; i < search.tl_type.getTabCount(); i++) names.add(String.valueOf(search.tl_type.getTabAt(i).getText()));
        return names;
    }

    @Test
    public void aWordFindsEachTypeAndIsKeptInTheHistory() throws Exception {
        Intent open = openSearch();
        ActSearchNew search = Robolectric.buildActivity(ActSearchNew.class, open).setup().get();
        search.editText.setText("合同");
        // This search is started by the image button, while the other searches use Enter.
        tap(search.serchImg);
        Spanned title = (Spanned) ((TextView) waitFor(search, "民法典合同编解读")).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        // The first highlight span must cover exactly the searched word. marks[0] throws if
        // nothing is highlighted.
        assertEquals("the word is highlighted", "合同", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
        assertNotNull("the 全部 tab shows each law it was given", waitFor(search.allFragment.getView(), "劳动合同法实施条例"));
        // The tab order matters: the indices 4 (案例) and 3 (法规) selected below depend on it.
        assertEquals(Arrays.asList("全部", "图书", "课程", "法规", "案例", "论文", "范本"), tabs(search));
        search.tl_type.getTabAt(4).select();
        assertNotNull(waitFor(search, "张某诉李某房屋租赁合同纠纷案"));
        search.tl_type.getTabAt(3).select();
        // A found law opens ActCaseDetail, the same page cases use, loading the law detail URL
        // with id "l1".
        tapLater(waitFor(search, "中华人民共和国民法典"));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ActCaseDetail.class.getName(), detail.getComponent().getClassName());
        ActCaseDetail page = Robolectric.buildActivity(ActCaseDetail.class, detail).setup().get();
        assertEquals(ApiUrls.LAW_DETAIL_URL + "l1", shadowOf(page.webView).getLastLoadedUrl());

        List<History> kept = LocalDbHelper.listSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
        // History is read per current user id. "合同" is the only word searched here.
        assertEquals("合同", kept.get(0).getTitle());
        // A second page built from the same intent reads the kept history when it starts.
        ActSearchNew again = Robolectric.buildActivity(ActSearchNew.class, open).setup().get();
        assertNotNull("the history shows the word", find(again.historyLay, "合同"));
        tap(again.deleteParentLay);
        assertNull("the history is cleared", find(again.historyLay, "合同"));
        assertTrue(LocalDbHelper.listSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId).isEmpty());
    }

    @Test
    public void aBlankWordIsRefusedAndAWordWithoutHitsShowsNoResultButRelatedWords() throws Exception {
        ActSearchNew search = Robolectric.buildActivity(ActSearchNew.class, openSearch()).setup().get();
        // A word of spaces counts as blank. It is refused with a toast and never stored.
        search.editText.setText("   ");
        search.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue("nothing is kept", LocalDbHelper.listSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId).isEmpty());

        // A search with hits runs first, so the no-hit search below must clear them.
        search.editText.setText("合同");
        search.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNotNull(waitFor(search, "民法典合同编解读"));
        search.editText.setText("律师");
        search.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Polls up to 10 settles for the no-result panel.
        for (int i = 0; i < 10 && search.noResultLay.getVisibility() != View.VISIBLE; i++) settle();
        assertEquals("the no-result panel shows", View.VISIBLE, search.noResultLay.getVisibility());
        assertEquals("no result list shows", View.GONE, search.allLinLay.getVisibility());
        assertNull("the earlier hits are not drawn", findPart(search.getWindow().getDecorView(), "民法典合同编解读"));
        // Related words may arrive after the panel shows, so they get their own poll of up to 5
        // settles.
        for (int i = 0; i < 5 && find(search.relativeSearchLay, "赵律师") == null; i++) settle();
        assertNotNull("a related word is offered", find(search.relativeSearchLay, "赵律师"));
    }
}
