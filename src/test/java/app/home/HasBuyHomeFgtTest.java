package app.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import app.common.ApiUrls;
import app.config.AppConstants;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActMaterialListTest;
import zenmemex.phonelawyer.activitys.ActSearchNewTest;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.utils.HttpUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The 已购 tab: what the account bought is listed on the tab of its kind (books, papers, courses,
 * templates), narrowed by the categories of them; a bought course plays every lesson in its player.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class HasBuyHomeFgtTest extends ServerTest {

    /**
     * Buys goods ("id:type" each) as the app orders them, and pays the order as only a test may:
     * through the server stand-in's markPaid.
     */
    public static void buy(Activity activity, String... goods) throws Exception {
        List<Book> books = new ArrayList<>();
        for (String g : goods) {
            Book b = new Book();
            b.setId(g.split(":")[0]);
            b.setType(Integer.parseInt(g.split(":")[1]));
            books.add(b);
        }
        HttpUtil.createAndBuyOrder(activity, books, null, null, null);
        settle();
        try (InputStream in = new URL(ApiUrls.ORDER_LIST + "?token=" + AppConstants.currentToken).openStream()) {
            String orders = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            String id = JsonParser.parseString(orders).getAsJsonObject().getAsJsonArray("data").get(0)
                    .getAsJsonObject().get("id").getAsString();
            assertTrue("the order is paid", StandInServer.markPaid(id));
        }
    }

    public MainActivity main;

    /** Starts the app, logs in, buys the goods and opens the 已购 tab, whose page it returns. */
    public ViewGroup openBought(String... goods) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        logIn(RuntimeEnvironment.getApplication()); // not the main screen: a page that logs in closes
        buy(main, goods);
        main.findViewById(R.id.rb_yigouId).performClick();
        settle();
        return (ViewGroup) main.buyFragment.getView();
    }

    @Test
    public void purchasesAreListedByKind() throws Exception {
        ViewGroup page = openBought("b1:7", "ar1:8", "m1:3", "t1:9");
        assertNotNull("the books tab lists the bought book", waitFor(page, "民法典合同编解读"));
        ViewGroup tabs = page.findViewById(R.id.home_tablayout);
        String[] titles = {"电子合同的成立时间", "合同审查十二课", "房屋租赁合同范本"};
        for (int i = 1; i <= 3; i++) {
            tap(tabs.getChildAt(i));
            assertNotNull("tab " + i + " lists " + titles[i - 1], waitFor(page, titles[i - 1]));
        }
    }

    @Test
    public void theClassifyPopupNarrowsTheBooksToACategoryOfThem() throws Exception {
        ViewGroup page = openBought("b1:7", "b2:7");
        assertNotNull(waitFor(page, "刑法总论十讲"));
        tap(page.findViewById(R.id.classify));
        View popup = main.buyFragment.classifyPopup.getContentView();
        View civil = waitFor(popup, "民商法");
        assertNull("only the categories of the bought books", findPart(popup, "行政法"));
        tap(civil);
        tap(popup.findViewById(R.id.ensureId));
        for (int i = 0; i < 10 && findPart(page, "刑法总论十讲") != null; i++) settle();
        assertNull("the book of the other category is gone", findPart(page, "刑法总论十讲"));
        assertNotNull(findPart(page, "民法典合同编解读"));
    }

    @Test
    public void aBoughtCoursePlaysEveryLesson() throws Exception {
        List<DataSource> played = ActMaterialListTest.played();
        ViewGroup page = openBought("m1:3");
        tap(((ViewGroup) page.findViewById(R.id.home_tablayout)).getChildAt(2));
        ActColumDetail course = open(main, waitFor(page, "合同审查十二课"), ActColumDetail.class);
        tap(waitFor(course, "风险条款识别"));
        settle();
        assertNotNull("the player shows it", findPart(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在播放(2/2)"));
        assertTrue("its last lesson plays", MusicPlayer.getInstance().isPlaying());
        assertTrue(played.contains(ActMaterialListTest.file("au5.wav")));
    }
}
