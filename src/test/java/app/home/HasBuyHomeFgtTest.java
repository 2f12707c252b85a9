package app.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.common.UserPrefKeys;
import app.data.LocalDbHelper;
import app.config.AppConstants;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActMaterialListTest;
import zenmemex.phonelawyer.activitys.ActMyCacheHome;
import zenmemex.phonelawyer.activitys.ActSearchNewTest;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 已购 tab: what the account bought is listed on the tab of its kind (books, papers, courses,
 * templates), narrowed by the categories of them; a bought book is downloaded once and then opens in
 * the reader; a bought course plays every lesson in its player.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class HasBuyHomeFgtTest extends ServerTest {

    /**
     * Buys goods ("id:type" each) as the app orders them, and pays the order as only a test may:
     * through the server stand-in's markPaid.
     */
    public static void buy(Activity activity, String... goods) throws Exception {
        // Each good is "id:type", split on the colon: "8001:8" gives id 8001 and type 8. A good
        // without a colon, or with a type that is not a number, throws before any order is placed.
        List<Book> books = new ArrayList<>();
        for (String g : goods) {
            Book b = new Book();
            b.setId(g.split(":")[0]);
            b.setType(Integer.parseInt(g.split(":")[1]));
            books.add(b);
        }
        // Only the goods are given; the other three arguments are passed as null.
        HttpUtil.createAndBuyOrder(activity, books, null, null, null);
        // Lets the order request finish before the order list is read.
        settle();
        try (InputStream in = new URL(ApiUrls.ORDER_LIST + "?token=" + AppConstants.currentToken).openStream()) {
            // The \A delimiter makes the whole response a single token, so next() returns the
            // entire body.
            String orders = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // Takes the id of the first entry of the data array, which the test treats as the
            // order it just placed.
            String id = JsonParser.parseString(orders).getAsJsonObject().getAsJsonArray("data").get(0)
                    .getAsJsonObject().get("id").getAsString();
            // Payment is asserted, so a failed markPaid stops the test here.
            assertTrue("the order is paid", StandInServer.markPaid(id));
        }
    }

    /**
     * Set by openBought and read by the tests and by openBoughtCourse to reach the fragment and to
     * start screens.
     */
    public MainActivity main;

    /** Starts the app, logs in, buys the goods and opens the 已购 tab, whose page it returns. */
    public ViewGroup openBought(String... goods) throws Exception {
        // setup runs the activity through create, start and resume before the login.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        logIn(RuntimeEnvironment.getApplication()); // not the main screen: a page that logs in closes
        // buy reads AppConstants.currentToken, so it must come after logIn.
        buy(main, goods);
        // Clicking the radio button switches to the bought tab; settle lets its list load before
        // the fragment's view is returned.
        main.findViewById(R.id.rb_yigouId).performClick();
        settle();
        return (ViewGroup) main.buyFragment.getView();
    }

    @Test
    public void purchasesAreListedByKind() throws Exception {
        // Four goods, one per tab. The books tab shows first, so the book is checked before any
        // tab is tapped.
        ViewGroup page = openBought("b1:7", "8001:8", "m1:3", "9001:9");
        assertNotNull("the books tab lists the bought book", waitFor(page, "民法典合同编解读"));
        ViewGroup tabs = page.findViewById(R.id.home_tablayout);
        String[] titles = {"电子合同的成立时间", "合同审查十二课", "房屋租赁合同范本"};
        // Tabs 1 to 3 are tapped in turn, and titles[i - 1] is the title expected on tab i, so tab
        // 2 expects 合同审查十二课.
        for (int i = 1; i <= 3; i++) {
            tap(tabs.getChildAt(i));
            assertNotNull("tab " + i + " lists " + titles[i - 1], waitFor(page, titles[i - 1]));
            // On tab 1, no text containing group may appear.
            if (i == 1) assertNull("the paper row shows no placeholder word", findPart(page, "group"));
            // On tab 2, the course row must show its lesson count, 共2篇课件.
            if (i == 2) assertNotNull("the course row counts its lessons", findPart(page, "共2篇课件"));
        }
    }

    @Test
    public void aBoughtBookIsDownloadedOnceThenOpensInTheReader() throws Exception {
        // The protocol flag and the storage permission are set before the page opens; with both in
        // place, the first tap is expected to start the download service.
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup page = openBought("b1:7");
        tap(waitFor(page, "民法典合同编解读"));
        settle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other started services are skipped until the intent whose action is ACTION_START. If
        // none comes, download ends up null and the assertion fails.
        while (download != null && !"ACTION_START".equals(download.getAction())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the first tap downloads the book", download);
        // Robolectric records started services without running them, so the service is built here
        // and handed the intent with start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // At most 30 rounds of settle, until the file of type 7 and id b1 is recorded locally.
        for (int i = 0; i < 30 && !LocalDbHelper.isLocalFileExists(7, "b1"); i++) settle();
        settle();

        tap(waitFor(page, "民法典合同编解读"));
        Intent reader = nextStarted(main); // the next tap opens the book
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // The second tap may start no service at all.
        assertNull("without downloading it again", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aBookDownloadedOnItsDetailPageOpensFromTheTabListedBefore() throws Exception {
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        ViewGroup page = openBought("b1:7");
        assertNotNull(waitFor(page, "民法典合同编解读"));
        // The book is downloaded and opened from its own detail page while the tab already lists
        // it.
        FBReaderTest.readFromDetailPage("b1", "开始阅读", R.id.book_detail_start_read_btnId, true);
        tap(waitFor(page, "民法典合同编解读"));
        Intent reader = nextStarted(main); // the tab opens it in the reader
        // The intent the tab started is turned into a real reader screen, to check that it shows
        // the book's text.
        FBReader opened = Robolectric.buildActivity(FBReader.class, reader).setup().get();
        assertNotNull("with its text", findPart(opened.getRoot(), FBReaderTest.CHAPTER_ONE));
        tap(waitFor(page, "民法典合同编解读"));
        // The file is deleted after the tap but before settle, so whatever the tap leaves for
        // settle runs with the file gone and must end in the toast below.
        assertTrue("the file goes before the book opens", new File(MyUtil.buildFilePath(7, "b1")).delete());
        settle();
        assertEquals("文件不存在，请重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClassifyPopupNarrowsTheBooksToACategoryOfThem() throws Exception {
        // Two books are bought, and the popup is expected to offer only their categories.
        ViewGroup page = openBought("b1:7", "b2:7");
        assertNotNull(waitFor(page, "刑法总论十讲"));
        tap(page.findViewById(R.id.classify));
        View popup = main.buyFragment.classifyPopup.getContentView();
        View civil = waitFor(popup, "民商法");
        assertNull("only the categories of the bought books", findPart(popup, "行政法"));
        tap(civil);
        // The chosen category takes effect only once ensureId is tapped.
        tap(popup.findViewById(R.id.ensureId));
        // Up to 10 rounds of settle while the other book is still shown; the assertions below then
        // decide.
        for (int i = 0; i < 10 && findPart(page, "刑法总论十讲") != null; i++) settle();
        assertNull("the book of the other category is gone", findPart(page, "刑法总论十讲"));
        assertNotNull(findPart(page, "民法典合同编解读"));
    }

    @Test
    public void aSearchOfTwoWordsNarrowsTheBooksToThoseWithBoth() throws Exception {
        ViewGroup page = openBought("b1:7", "b2:7");
        assertNotNull(waitFor(page, "刑法总论十讲"));
        // The two words are separated by a space, and only the book whose title holds both is
        // expected to stay.
        main.buyFragment.searchEdit.setText("民法典 合同");
        // The search runs on an ENTER key-down sent to the edit field.
        main.buyFragment.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (int i = 0; i < 10 && findPart(page, "刑法总论十讲") != null; i++) settle();
        assertNull("the book without the words is gone", findPart(page, "刑法总论十讲"));
        assertNotNull(findPart(page, "民法典合同编解读"));
    }

    /** Buys the course m1 and opens it from the courses tab of the 已购 tab. */
    public ActColumDetail openBoughtCourse() throws Exception {
        ViewGroup page = openBought("m1:3");
        // Child 2 of the tab layout is the courses tab.
        tap(((ViewGroup) page.findViewById(R.id.home_tablayout)).getChildAt(2));
        return open(main, waitFor(page, "合同审查十二课"), ActColumDetail.class);
    }

    @Test
    public void aBoughtCoursePlaysEveryLesson() throws Exception {
        // Taken before the course opens, so the later check can find the lesson's file among the
        // played sources.
        List<DataSource> played = ActMaterialListTest.played();
        ActColumDetail course = openBoughtCourse();
        tap(waitFor(course, "风险条款识别"));
        settle();
        android.app.Dialog player = ShadowDialog.getLatestDialog();
        // 2/2 means the lesson tapped is the second of the course's two.
        assertNotNull("the player shows it", findPart(player.getWindow().getDecorView(), "正在播放(2/2)"));
        // The lesson number is padded to two digits, followed by four spaces and then the title.
        assertEquals("its title on one line", "02    风险条款识别", ((TextView) player.findViewById(R.id.titleId)).getText().toString());
        assertEquals("its length", "00:02", ((TextView) player.findViewById(R.id.act_audio_player_total_timeId)).getText().toString());
        assertTrue("its last lesson plays", MusicPlayer.getInstance().isPlaying());
        String file = MusicPlayer.getInstance().getCurrentAudio().getFileUrl();
        // The playing file must be au5.wav and must be among the data sources recorded as played.
        assertTrue(file, file.contains("au5.wav") && played.contains(DataSource.toDataSource(course, Uri.parse(file))));
        // Opening the URL reads its content type from the server.
        assertEquals("the server gives the bought lesson's file", "audio/wav", new URL(file).openConnection().getContentType());
    }

    @Test
    public void aBoughtCourseIsCachedListedAndOpened() throws Exception {
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        ActColumDetail course = openBoughtCourse();
        waitFor(course, "风险条款识别");
        tap(course.cacheButton);
        Intent service = null;
        // Up to 10 rounds of settle, until a started service shows up.
        for (int n = 0; n < 10 && service == null; n++) {
            settle();
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the course page starts the download service", service);
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // Up to 30 rounds, until the button reads 已缓存.
        for (int i = 0; i < 30 && !"已缓存".contentEquals(course.cacheButton.getText()); i++) settle();
        assertEquals("its audio is downloaded", "已缓存", course.cacheButton.getText().toString());
        // The kept file is checked under type 14 and id "3", not under the course's own type and
        // id.
        assertTrue("the lesson's file is kept", LocalDbHelper.isLocalFileExists(14, "3"));

        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        // From the mine tab, mine_cache opens the cache screen, where the course should be listed
        // and should open its course page again.
        ActMyCacheHome cache = open(main, R.id.mine_cache, ActMyCacheHome.class);
        View row = waitFor(cache, "合同审查十二课");
        assertNotNull("the cached course is listed", row);
        assertNotNull("it opens its course page", waitFor(open(cache, row, ActColumDetail.class), "风险条款识别"));
    }
}
