package zenmemex.phonelawyer.activitys;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the 发现 tab: it opens on the viewpoints page, where a word finds the server's
 * viewpoints; a found one opens its detail page.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActSearchTest extends ServerTest {

    /**
     * The 发现 tab opens on the viewpoints page, and its header row is what starts the search page.
     */
    @Test
    public void aWordFindsViewpointsFromTheFindTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Each settle lets the tab switch and its fragment's view attach before the header is
        // looked up in it.
        main.group.findViewById(R.id.rb_fmId).performClick();
        settle();
        tapLater(main.findFragment.getView().findViewById(R.id.second_main_head_relayId));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActSearch.class.getName(), open.getComponent().getClassName());

        // The search page is built from the very intent the header started, so any extras it
        // carries reach it.
        ActSearch search = Robolectric.buildActivity(ActSearch.class, open).setup().get();
        settle(); // the page focuses its box a moment after it opens, as a user waits for it
        search.searchEditText.setText("仲裁");
        tap(search.searchImg);
        // The result row shows only after the server answers, so it is waited for rather than
        // found at once.
        tapLater(waitFor(search, "劳动争议仲裁流程"));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ActInfoDetail.class.getName(), detail.getComponent().getClassName());
        // The detail page learns its viewpoint from the "id" extra, which must match the server's
        // id for this title.
        assertEquals("i2", detail.getStringExtra("id"));
    }
}
