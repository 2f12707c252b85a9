package zenmemex.phonelawyer.activitys;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertNotNull;

/**
 * A template source (type 17): the home 范本 entry lists the templates; a template's source label
 * opens the source's page, which shows its title, intro and templates.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActOriginDetailTest extends ServerTest {

    @Test
    public void aTemplatesSourceShowsItsTemplates() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActBookList list = open(main, waitForWhole(main, "范本"), ActBookList.class);
        // The template row's source label opens the source page.
        ActOriginDetail source = open(list, find(list.getWindow().getDecorView(), "常用合同范本集"), ActOriginDetail.class);
        View root = source.getWindow().getDecorView();
        assertNotNull(find(root, "常用合同范本集"));
        assertNotNull(find(root, "常用民事合同范本的汇编。"));
        // below the source's head, as a user scrolls: its templates
        ListView templates = source.findViewById(R.id.jikan_listviewId);
        // The source's head is a list header. Selecting the first row past the headers scrolls the
        // first template into view, so find can see it.
        templates.setSelection(templates.getHeaderViewsCount());
        settle();
        assertNotNull(find(templates, "房屋租赁合同范本"));
    }
}
