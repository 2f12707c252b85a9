package zenmemex.phonelawyer.fragments;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.Dbg;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 发现 tab: its 观点 feed lists the server's viewpoints; a viewpoint opens its article page.
 */
@Config(qualifiers = "w360dp-h780dp")
public class FgtFindTest extends ServerTest {

    @Test
    public void aViewpointFromTheFeedOpensItsArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.rb_fmId).performClick();
        View item = null;
        for (int i = 0; i < 10 && item == null; i++) {
            settle();
            item = find(main.getWindow().getDecorView(), "如何读懂一份判决书");
        }
        Dbg.dump(main.getWindow().getDecorView(), "");
        assertNotNull("the feed shows the server's viewpoint", item);
        assertNotNull(find(main.getWindow().getDecorView(), "劳动争议仲裁流程"));
        tap(item);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActInfoDetail.class.getName(), next.getComponent().getClassName());
        ActInfoDetail article = Robolectric.buildActivity(ActInfoDetail.class, next).setup().get();
        settle();
        View root = article.getWindow().getDecorView();
        Dbg.dump(root, "");
        assertNotNull(find(root, "如何读懂一份判决书"));
    }
}
