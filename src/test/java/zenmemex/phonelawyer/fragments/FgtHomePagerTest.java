/*
 * Each test builds MainActivity, whose home fragment loads its sections from the test's server,
 * then waits for a given text in the window or in one section container before acting on it. Taps
 * that start a page are checked through the next started intent, its target class and its bookId
 * extra; taps that switch tabs are checked by waiting for the case tab's text.
 */
package zenmemex.phonelawyer.fragments;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: it shows the books the server serves; tapping one opens its detail page. Its modules
 * show their titles with their books; its 法规 and 案例 icons open the 案例 tab on their pages; a section
 * offers 查看更多 only where it has a list to open.
 */
public class FgtHomePagerTest extends ServerTest {

    @Test
    public void aBookOnTheHomeTabOpensItsDetailPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View book = waitForWhole(main, "民法典合同编解读");
        assertNotNull("the home tab shows the server's book", book);
        tap(book);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("tapping the book opens a page", next);
        assertEquals(ActBookDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("b1", next.getStringExtra("bookId"));
    }

    @Test
    public void theHomeModulesShowTheirBooksWhichOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting here lets the immediate finds in this section run only after its books have
        // loaded.
        View topic = waitFor(main.homeFragment.specialContainer, "证据规则精讲");
        assertNotNull(find(main.homeFragment.specialContainer, "民商法实务丛书"));
        View modules = main.homeFragment.selectContainer;
        assertNotNull(find(modules, "图书精选"));
        assertNotNull(find(modules, "刑法总论十讲"));
        tap(topic);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActBookDetail.class.getName(), next.getComponent().getClassName());
        // The topic book's id as the server gives it, not the b1 of the main list.
        assertEquals("7005", next.getStringExtra("bookId"));
    }

    @Test
    public void theLawAndCaseIconsOpenTheirPagesOfTheCaseTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icons = main.homeFragment.classifyContainer;
        tapLater(waitFor(icons, "法规"));
        assertNotNull(waitFor(main, "已收录法规"));
        // Switches back to the home tab before the second icon, whose container was found while
        // that tab was showing.
        main.findViewById(R.id.rb_shouyeId).performClick();
        tapLater(find(icons, "案例"));
        assertNotNull(waitFor(main, "已收录案例"));
    }

    @Test
    public void aSectionOffersMoreOnlyWhereItHasAList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(waitFor(main.homeFragment.hotContainer, "查看更多"));
        // Checked after the hot section has shown its 查看更多, so the home page has its answer and a
        // missing link here is not a slow load.
        assertNull("the recommendation has none", find(main.homeFragment.recommendContainer, "查看更多"));
    }
}
