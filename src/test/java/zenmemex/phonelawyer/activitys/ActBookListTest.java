/*
 * Runs the book list activity under Robolectric against StandInServer and checks what each screen
 * shows and which activity it starts next. Some tests reach the list from MainActivity through the
 * shared open helper; others build it directly from an intent with type 7 and isBook true. Every
 * action that talks to the server is followed by settle before anything is asserted. Stopping the
 * server before a request makes that request fail.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Catalogue browsing: the home tab's 图书 entry opens the book list, whose rows show the server's
 * books; tapping a row opens that book's detail page. Without an answer the list shows the failure;
 * a pull to refresh that gets none keeps the rows. Pulling up loads the next page until there is none.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActBookListTest extends ServerTest {

    @Test
    public void theHomeBookEntryListsTheServersBooks() throws Exception {
        // setup drives the activity through create, start and resume, so the home tab is built
        // before its 图书 entry is searched for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookList list = open(main, waitForWhole(main, "图书"), ActBookList.class);
        View root = list.getWindow().getDecorView();
        assertNotNull(find(root, "刑法总论十讲"));
        // The tapped row must carry bookId b1, which ties this title to that id in the server's
        // data.
        tap(find(root, "民法典合同编解读"));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActBookDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1", detail.getStringExtra("bookId"));
    }

    @Test
    public void aListTheServerCannotAnswerShowsTheFailure() throws Exception {
        // The server is stopped before the activity is built, so the very first page request gets
        // no answer.
        StandInServer.stop();
        Intent books = new Intent().putExtra("type", 7).putExtra("isBook", true);
        ActBookList list = Robolectric.buildActivity(ActBookList.class, books).setup().get();
        settle();
        // The failure is expected twice: as text in the view tree and as the latest toast.
        assertNotNull(find(list.getWindow().getDecorView(), "请求失败"));
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPullToRefreshKeepsTheRowsShown() throws Exception {
        Intent books = new Intent().putExtra("type", 7).putExtra("isBook", true);
        ActBookList list = Robolectric.buildActivity(ActBookList.class, books).setup().get();
        settle();
        // The server is stopped only after the first page has settled, so five rows are already
        // held when the refresh fails.
        StandInServer.stop();
        list.onRefresh();
        settle();
        View root = list.getWindow().getDecorView();
        assertNotNull("the rows stay", find(root, "民法典合同编解读"));
        // A failed refresh must not replace the rows with the 请求失败 state, though it still toasts.
        assertNull("no failure covers them", find(root, "请求失败"));
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilTheServerHasNoMore() throws Exception {
        Intent books = new Intent().putExtra("type", 7).putExtra("isBook", true);
        ActBookList list = Robolectric.buildActivity(ActBookList.class, books).setup().get();
        settle();
        // books is read directly rather than through the view, so the count does not depend on how
        // many rows are laid out.
        assertEquals("a page holds five", 5, list.books.size());
        list.onLoadMore();
        settle();
        // Scrolling to the last row brings the row added by the second page on screen, where the
        // text search can reach it.
        list.listView.setSelection(list.listView.getCount() - 1);
        settle();
        assertNotNull("the sixth book comes on the second page", find(list.getWindow().getDecorView(), "公司治理导读"));
        // A further request brings nothing: the count stays at 6 (5 from the first page and 1 from
        // the second), and the toast reports the last page.
        list.onLoadMore();
        settle();
        assertEquals(6, list.books.size());
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAuthorsBooksAreShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookDetail detail = open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        // The author's name is searched only inside the book's author list view, not the whole
        // page.
        ActAuthorDetail author = open(detail, find(detail.findViewById(R.id.book_detail_author_listviewId), "张明"), ActAuthorDetail.class);
        waitFor(author, "民法典合同编解读");
        // The link is looked up inside the head_book block rather than the whole page, and it
        // opens the author's book list.
        ActBookList list = open(author, author.findViewById(R.id.head_book).findViewById(R.id.chakangengduoId), ActBookList.class);
        assertNotNull("the author's book is listed", find(list.getWindow().getDecorView(), "民法典合同编解读"));
    }
}
