/*
 * Exercises the law and case search through its real views, starting either from MainActivity's
 * law tab or by building ActSearchCase straight from an Intent. Each test types a word, submits it
 * with an Enter key-down on the search box, and waits for the server's answer before checking
 * which titles appear and which are absent. Pages the app starts are read back with
 * getNextStartedActivity and then built from that same Intent, so the extras passed along (level,
 * url) are checked on their way. openFilter retries the filter tab until its popup exists.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The law and case tab: it shows the server's laws; its search box opens the law search, whose laws
 * come grouped by effect level; a level opens its own list, a law its detail page; switched to
 * cases, the same word finds the cases, and a case opens its detail page under its title. Rules: the law search
 * shows three laws a level and ends after the last level; a level or a cause chosen in the filter
 * narrows the laws or the cases.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActSearchCaseTest extends ServerTest {

    @Test
    public void aWordFindsLawsByLevelAndCases() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Selects the law tab through its radio button in the main page's group.
        main.group.findViewById(R.id.rb_anliId).performClick();
        // Waiting on both the count line and a law title makes sure the tab's first page arrived
        // before the search entry is tapped.
        waitFor(main, "已收录法规7篇");
        waitFor(main, "中华人民共和国刑法");
        tapLater(main.anliFragment.getView().findViewById(R.id.search_layId));
        // Robolectric does not launch a started activity by itself, so the Intent is taken back
        // here and built by hand below.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActSearchCase.class.getName(), open.getComponent().getClassName());

        ActSearchCase search = Robolectric.buildActivity(ActSearchCase.class, open).setup().get();
        settle();
        search.searchEdit.setText("合同");
        // The search is submitted by an Enter key-down event, as the keyboard's action would send.
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(search, "劳动合同法实施条例");
        // 刑法 was on the tab's list, so its absence here shows the results are filtered by the word
        // 合同.
        assertNull("a law without the word is not found", findPart(search.getWindow().getDecorView(), "中华人民共和国刑法"));
        // The level's header row, with its "  >" suffix, is the link to the full list of that
        // level.
        tapLater(waitFor(search, "法律  >"));
        Intent level = shadowOf(search).getNextStartedActivity();
        assertEquals(ActLawDetailList.class.getName(), level.getComponent().getClassName());

        // Built from the Intent the search started, so the level it carries decides which laws
        // load.
        ActLawDetailList laws = Robolectric.buildActivity(ActLawDetailList.class, level).setup().get();
        View law = waitFor(laws, "中华人民共和国民法典");
        assertNull("a law of another level is not listed", findPart(laws.getWindow().getDecorView(), "劳动合同法实施条例"));
        tapLater(law);
        Intent detail = shadowOf(laws).getNextStartedActivity();
        assertEquals(ActCaseDetail.class.getName(), detail.getComponent().getClassName());
        // Laws also open ActCaseDetail; the law's id l1 is appended to LAW_DETAIL_URL in the url
        // extra.
        assertEquals(ApiUrls.LAW_DETAIL_URL + "l1", detail.getStringExtra("url"));

        // Tapping the type label opens popupWindow; the row picked in it switches the search to
        // cases and reruns the same word.
        tap(search.typeNameText);
        tap(search.popupWindow.getContentView().findViewById(R.id.hasbuy_popview_lieanLayout_audioId));
        View found = waitFor(search, "张某诉李某房屋租赁合同纠纷案");
        // The label reading 案例 confirms the type changed, not just that an old list stayed on
        // screen.
        assertEquals("案例", search.typeNameText.getText().toString());
        tapLater(found);
        detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ActCaseDetail.class.getName(), detail.getComponent().getClassName());
        ActCaseDetail page = Robolectric.buildActivity(ActCaseDetail.class, detail).setup().get();
        // For a case, the URL is checked as the one the page's WebView last loaded:
        // CASE_DETAIL_URL plus the case id c1.
        assertEquals(ApiUrls.CASE_DETAIL_URL + "c1", shadowOf(page.webView).getLastLoadedUrl());
        assertNotNull("its heading", find(page.getWindow().getDecorView(), "张某诉李某房屋租赁合同纠纷案"));
    }

    @Test
    public void theLawSearchShowsThreeLawsALevelAndEndsAfterTheLastLevel() throws Exception {
        // The extra type = 1 opens the page on its law search, which lawFragment is used for
        // below; the cause test builds it without the extra and gets cases.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActSearchCase.class).putExtra("type", 1);
        ActSearchCase search = Robolectric.buildActivity(ActSearchCase.class, open).setup().get();
        settle();
        search.searchEdit.setText("法规");
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(search, "劳动合同法实施条例");
        // The list view wraps its adapter for headers or footers, so rows are counted on the
        // wrapped adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) search.lawFragment.listView.getAdapter();
        // Worked count: 法律 has six matching laws but shows three, and 行政法规 has one, so 3 + 1 = 4
        // rows.
        assertEquals("three of the six laws of 法律, and the one of 行政法规", 4, rows.getWrappedAdapter().getCount());
        // Calling onLoadMore directly acts as a scroll to the list's end.
        search.lawFragment.onLoadMore();
        settle();
        // Two settles let the load-more request and its answer run before the toast is read.
        settle();
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
        // Still 4: nothing is appended once the last level is reached.
        assertEquals(4, rows.getWrappedAdapter().getCount());
    }

    @Test
    public void aLevelChosenInTheFilterNarrowsTheLaws() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActSearchCase.class).putExtra("type", 1);
        ActSearchCase search = Robolectric.buildActivity(ActSearchCase.class, open).setup().get();
        settle();
        search.searchEdit.setText("合同");
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(search, "中华人民共和国民法典");
        // The filter tab is in the law fragment's own view.
        PopupWindow filter = openFilter(search.lawFragment.getView().findViewById(R.id.typeLay4Id));
        settle();
        // The 效力级别 section has to be opened before its options exist in the popup.
        tap(find(filter.getContentView(), "效力级别"));
        settle();
        // The checkbox shares a parent with the label, so it is reached through the label's
        // parent.
        View level = find(filter.getContentView(), "行政法规");
        ((View) level.getParent()).findViewById(R.id.checkboxId).performClick();
        // ensureId applies the chosen level and reloads the list.
        tap(filter.getContentView().findViewById(R.id.ensureId));
        // Polls up to ten settles while 民法典 is still shown, since the narrowed list arrives after
        // a request; the assertion fails if it never goes.
        for (int i = 0; i < 10 && findPart(search.getWindow().getDecorView(), "中华人民共和国民法典") != null; i++) settle();
        assertNull("a law of another level is gone", findPart(search.getWindow().getDecorView(), "中华人民共和国民法典"));
        // The 行政法规 law must remain, so the list was narrowed and not emptied.
        waitFor(search, "劳动合同法实施条例");
    }

    @Test
    public void aCauseChosenInTheFilterNarrowsTheCases() throws Exception {
        // Without a type extra, the page opens on cases, which caseFragment is used for below.
        ActSearchCase search = Robolectric.buildActivity(ActSearchCase.class,
                new Intent(RuntimeEnvironment.getApplication(), ActSearchCase.class)).setup().get();
        settle();
        search.searchEdit.setText("案例");
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A criminal case has to be found first so that its removal by the filter can be seen.
        waitFor(search, "王某盗窃案");
        PopupWindow filter = openFilter(search.caseFragment.getView().findViewById(R.id.typeLay4Id));
        settle();
        // The 案由 section has to be opened before 民事 appears in the popup.
        tap(find(filter.getContentView(), "案由"));
        settle();
        ((View) find(filter.getContentView(), "民事").getParent()).findViewById(R.id.checkboxId).performClick();
        tap(filter.getContentView().findViewById(R.id.ensureId));
        // Same bounded polling as the level filter: up to ten settles while the criminal case is
        // shown.
        for (int i = 0; i < 10 && findPart(search.getWindow().getDecorView(), "王某盗窃案") != null; i++) settle();
        assertNull("a criminal case is gone", findPart(search.getWindow().getDecorView(), "王某盗窃案"));
        waitFor(search, "张某诉李某房屋租赁合同纠纷案");
    }

    /** Taps the filter tab until its popup opens: the popup waits for the filters, which come with a page's answer. */
    private static PopupWindow openFilter(View tab) throws Exception {
        // Each round settles, taps the tab, then reads Robolectric's latest popup; null means it
        // has not opened yet. After ten rounds without a popup, null is returned.
        PopupWindow filter = null;
        for (int i = 0; i < 10 && filter == null; i++) {
            settle();
            tap(tab);
            filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        return filter;
    }
}
