package zenmemex.phonelawyer.fragments;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import app.common.ApiUrls;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The 发现 tab: its 观点 feed lists the server's viewpoints; a viewpoint opens its article page, with
 * the server's page for it and its view count. A feed without an answer is asked once more, then
 * shown empty.
 */
@Config(qualifiers = "w360dp-h780dp")
public class FgtFindTest extends ServerTest {

    @Test
    public void aViewpointFromTheFeedOpensItsArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Switches to the 发现 tab, whose 观点 feed is then asked for.
        main.findViewById(R.id.rb_fmId).performClick();
        ActInfoDetail article = open(main, waitForWhole(main, "如何读懂一份判决书"), ActInfoDetail.class);
        View root = article.getWindow().getDecorView();
        assertNotNull(find(root, "观点详情"));
        assertNotNull(findPart(root, "浏览量"));
        // The article URL is the base URL with the viewpoint's id appended.
        assertEquals("the article page is the server's", ApiUrls.URL_X + "i1", article.webView.getUrl());
    }

    @Test
    public void aFeedTheServerCannotAnswerIsTriedAgainThenShownEmpty() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Stopped only after the main screen has loaded, so only the feed's requests fail.
        StandInServer.stop();
        main.findViewById(R.id.rb_fmId).performClick();
        // One settle lets the first request fail and one lets its single retry fail. Only after
        // both is the empty count shown.
        settle();
        settle();
        assertNotNull(find(main.getWindow().getDecorView(), "共0条结果"));
    }
}
