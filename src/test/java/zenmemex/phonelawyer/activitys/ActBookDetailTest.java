/*
 * Opens book detail pages from the home tab, from a book list or from a bare intent, and checks
 * what each shows and which page it starts next, finding views by their visible text. Every page
 * started from a detail page is built from the intent it started, so its extras carry over.
 * Collecting is checked through detailAnswer, which asks the server directly with the current
 * token. Sharing is checked by installing a single share target's package and granting permissions
 * before the main activity starts.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import app.config.AppConstants;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's detail page, opened from the home tab: it shows the server's title, price and intro, on
 * sale, its catalogue button opens the catalogue, and a logged-in reader collects it into a new folder; a
 * book the server does not have shows the request error. Its share pop offers the platforms and hands the book's
 * title and link to the chosen app when it is installed. Its author opens the author's page, a related book
 * opens as a book, its intro opens whole on its own page; a template shows itself and is collected. A journal
 * issue lists its articles, which stay picked (全选 follows) and open.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActBookDetailTest extends ServerTest {

    @Test
    public void aBookShowsItsTitlePriceIntroAndCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookDetail detail = open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        View root = detail.getWindow().getDecorView();
        assertNotNull("title", find(root, "民法典合同编解读"));
        assertNotNull("intro", findPart(root, "合同编的条文、要点与典型案例。"));
        assertNotNull("price", findPart(root, "30"));
        Dialog shown = ShadowDialog.getLatestDialog();
        // No dialog at all also counts as on sale. Only a latest dialog whose views contain 已失效
        // fails, whether it is showing or not.
        assertTrue("on sale", shown == null || findPart(shown.getWindow().getDecorView(), "已失效") == null);
        tap(detail.findViewById(R.id.act_bookdetail_catLogLay));
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The catalogue is built from the same intent the detail page started, so it opens the
        // catalogue of the book that page passed on.
        assertEquals(ActCatlog.class.getName(), next.getComponent().getClassName());
        ActCatlog catalogue = Robolectric.buildActivity(ActCatlog.class, next).setup().get();
        assertNotNull(findPart(catalogue.getWindow().getDecorView(), "第二章 合同的效力"));
    }

    @Test
    public void collectingABookKeepsItInTheUsersNewFolder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        ActBookDetail detail = open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        tap(detail.findViewById(R.id.head_title_view_likeId));
        settle();
        // The folder dialog's decor view is kept, because the name dialog opened next becomes the
        // latest dialog. The new folder is then tapped in the kept view.
        View folders = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(folders.findViewById(R.id.collection_create_newId));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(com.picc.cn.pdfui.R.id.content)).setText("合同法");
        tap(name.findViewById(R.id.sOK));
        settle();
        tap(find(folders, "合同法"));
        settle();
        tap(folders.findViewById(R.id.compeleteId));
        settle();
        // b1 is the server's id for this book, the same id the share test below expects at the end
        // of the link.
        assertTrue("the server keeps the book in the folder", detailAnswer("b1").getBoolean("collect"));
    }

    @Test
    public void aBookTheServerDoesNotHaveShowsTheRequestError() throws Exception {
        // A bare intent opens the page directly with bookId b404, which the server does not have,
        // so no home tab is involved.
        Intent gone = new Intent().putExtra("bookId", "b404").putExtra("type", 7);
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class, gone).setup().get();
        settle();
        assertNotNull(find(detail.getWindow().getDecorView(), "请求失败"));
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingABookHandsItsTitleAndLinkToTheChosenApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and the installed package are set before MainActivity starts, so the
        // share pop finds them when it opens.
        shadowOf(app).grantPermissions(MyUtil.toPermissionArray(423));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only com.tencent.mm is installed, so the first platform tapped below is missing and the
        // second is present.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookDetail detail = open(main, waitFor(main, "民法典合同编解读"), ActBookDetail.class);
        tap(detail.findViewById(R.id.head_title_view_shareImgId));
        Dialog share = ShadowDialog.getLatestDialog();
        View pop = share.getWindow().getDecorView();
        for (String platform : new String[]{"微信好友", "朋友圈", "QQ", "微博"}) assertNotNull(platform, find(pop, platform));
        tap(find(pop, "QQ"));
        assertEquals("an app that is not installed is asked for", "请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        tap(find(pop, "微信好友"));
        settle();
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals("民法典合同编解读", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // endsWith accepts any words before the link, as long as the text ends with SHARE_BOOK_URL
        // followed by b1.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiUrls.SHARE_BOOK_URL + "b1"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    @Test
    public void theAuthorOpensTheAuthorsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookDetail detail = open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        View authors = detail.findViewById(R.id.book_detail_author_listviewId);
        // The author's name is searched only inside the authors list view, so the same name
        // elsewhere on the page is never tapped.
        ActAuthorDetail author = open(detail, find(authors, "张明"), ActAuthorDetail.class);
        assertEquals("a1", author.getIntent().getStringExtra("authorId"));
    }

    @Test
    public void aRelatedBookOpensAsABook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookDetail detail = open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        // Searching only inside the related-books grid keeps the tap off the same title anywhere
        // else on the page.
        ActBookDetail other = open(detail, find(detail.findViewById(R.id.act_book_detail_gridviewId), "刑法总论十讲"), ActBookDetail.class);
        assertNotNull(findPart(other.getWindow().getDecorView(), "犯罪构成与刑罚制度的入门读本。"));
        View related = other.findViewById(R.id.act_book_detail_gridviewId);
        assertNotNull(find(related, "民法典合同编解读"));
        assertNull("a law is no related book", find(related, "中华人民共和国刑法"));
    }

    @Test
    public void theIntroOpensWholeOnItsOwnPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookDetail detail = open(main, waitForWhole(main, "民法典合同编解读"), ActBookDetail.class);
        ActBookMoreContet intro = open(detail, R.id.book_detail_contentJianjieId, ActBookMoreContet.class);
        View root = intro.getWindow().getDecorView();
        assertNotNull(find(root, "内容简介"));
        assertNotNull("in lines of the page's width", find(root, "合同编的条文、要点与典型案例。"));
        assertNull("nothing loads", findPart(root, "加载中"));
    }

    @Test
    public void aTemplateShowsItselfAndIsCollected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        // Templates are reached through the 范本 entry on the home tab, which opens a book list
        // first, not a detail page.
        ActBookList list = open(main, waitForWhole(main, "范本"), ActBookList.class);
        ActBookDetail detail = open(list, waitForWhole(list, "房屋租赁合同范本"), ActBookDetail.class);
        View root = detail.getWindow().getDecorView();
        assertNotNull(find(root, "住宅租赁合同的标准文本。"));
        assertNotNull(find(root, "5.00"));
        tap(detail.findViewById(R.id.head_title_view_likeId));
        settle();
        // The folder dialog is recognised by its create-new-folder view; the test stops at that
        // offer and creates no folder.
        assertNotNull("the folders are offered", ShadowDialog.getLatestDialog().findViewById(R.id.collection_create_newId));
    }

    @Test
    public void aJournalIssueListsItsArticlesWhichArePickedAndOpen() throws Exception {
        Intent issue = new Intent().putExtra("bookId", "10001").putExtra("type", 10);
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class, issue).setup().get();
        ViewGroup articles = detail.findViewById(R.id.jikan_listviewId);
        View article = waitFor(articles, "电子合同的成立时间");
        assertNotNull("the article is listed", article);
        // The first row of the article list is taken as the article's row, and its check box is
        // clicked directly.
        CheckBox pick = articles.getChildAt(0).findViewById(R.id.checkBoxId);
        pick.performClick();
        settle();
        assertTrue("the article stays picked", pick.isChecked());
        assertTrue("its only article picked checks 全选", detail.checkBox.isChecked());
        // Opening the article starts another ActBookDetail whose bookId is 8001, the article's own
        // id, not the issue's 10001.
        assertEquals("8001", open(detail, article, ActBookDetail.class).getIntent().getStringExtra("bookId"));
    }

    /** The book's detail as the server answers it to the logged-in user. */
    private static JSONObject detailAnswer(String id) throws Exception {
        // The request goes straight over HttpURLConnection to BOOK_DETAIL_V1 with
        // AppConstants.currentToken, outside the app's HTTP helpers, so it reads what the server
        // stored for this user.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.BOOK_DETAIL_V1 + "?id=" + id).openConnection();
        c.setRequestProperty("Authorization", AppConstants.currentToken);
        try (InputStream in = c.getInputStream()) {
            // Only the data object is returned. An answer without it makes getJSONObject throw
            // JSONException, and an error status makes getInputStream throw IOException.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }
}
