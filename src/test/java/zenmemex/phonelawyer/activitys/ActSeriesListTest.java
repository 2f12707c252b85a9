package zenmemex.phonelawyer.activitys;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertNotNull;

/**
 * 丛书: the home tab's 丛书 entry lists the server's series; a series opens its page with its books.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActSeriesListTest extends ServerTest {

    @Test
    public void aSeriesFromTheHomeEntryShowsItsBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActSeriesList list = open(main, waitForWhole(main, "丛书"), ActSeriesList.class);
        ActBookDetailList series = open(list, find(list.getWindow().getDecorView(), "民商法实务丛书"), ActBookDetailList.class);
        View root = series.getWindow().getDecorView();
        assertNotNull(find(root, "民法典合同编解读"));
        assertNotNull(find(root, "刑法总论十讲"));
    }
}
