package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 丛书: the home tab's 丛书 entry lists the server's series; a series opens its page with its books.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActSeriesListTest extends ServerTest {

    @Test
    public void aSeriesFromTheHomeEntryShowsItsBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = null;
        for (int i = 0; i < 20 && entry == null; i++) {
            settle();
            entry = find(main.getWindow().getDecorView(), "丛书");
        }
        tap(entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActSeriesList.class.getName(), next.getComponent().getClassName());
        ActSeriesList list = Robolectric.buildActivity(ActSeriesList.class, next).setup().get();
        settle();
        tap(find(list.getWindow().getDecorView(), "民商法实务丛书"));
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActBookDetailList.class.getName(), next.getComponent().getClassName());
        ActBookDetailList series = Robolectric.buildActivity(ActBookDetailList.class, next).setup().get();
        settle();
        View root = series.getWindow().getDecorView();
        assertNotNull(find(root, "民法典合同编解读"));
        assertNotNull(find(root, "刑法总论十讲"));
    }
}
