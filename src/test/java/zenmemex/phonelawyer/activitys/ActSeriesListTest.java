/*
 * Walks the series screens by real taps, with the inherited open tapping a view and building the
 * activity it starts. One path goes from the home entry to the series list, a series, and then a
 * book. The other selects the second tab of findFragment's tab layout and checks that its
 * seriesFragment lists series but no journal.
 */
package zenmemex.phonelawyer.activitys;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * 丛书: the home tab's 丛书 entry lists the server's series; a series opens its page with its books,
 * and a book its own page. The 听法 tab's 丛书 page lists the series alone.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActSeriesListTest extends ServerTest {

    @Test
    public void aSeriesFromTheHomeEntryShowsItsBooksWhichOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActSeriesList list = open(main, waitForWhole(main, "丛书"), ActSeriesList.class);
        ActBookDetailList series = open(list, find(list.getWindow().getDecorView(), "民商法实务丛书"), ActBookDetailList.class);
        View root = series.getWindow().getDecorView();
        // 公司治理导读 is another book of the same series, so the page lists more than the book opened
        // next.
        assertNotNull(find(root, "公司治理导读"));
        ActBookDetail book = open(series, find(root, "证据规则精讲"), ActBookDetail.class);
        // The book page is checked by a sentence of its description, matched as part of a text.
        assertNotNull(findPart(book.getWindow().getDecorView(), "民事诉讼中的举证与质证。"));
    }

    @Test
    public void theListenTabsSeriesPageListsSeriesAlone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.rb_fmId).performClick();
        settle();
        // Index 1 is the tab whose page is seriesFragment, read just below.
        main.findFragment.tabLayout.getTabAt(1).select();
        View page = main.findFragment.seriesFragment.getView();
        View row = waitFor(page, "民商法实务丛书");
        // A journal title must be absent from this page, which lists series only.
        assertNull("a journal is no series", find(page, "法律实务月刊"));
        // Opening a series from this page leads to the same series page as the home path.
        ActBookDetailList series = open(main, row, ActBookDetailList.class);
        assertNotNull(find(series.getWindow().getDecorView(), "证据规则精讲"));
    }
}
