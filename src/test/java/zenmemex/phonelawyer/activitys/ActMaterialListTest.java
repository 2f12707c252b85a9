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
 * Course list: the home tab's 课程 entry opens the material list, which shows the server's courses.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActMaterialListTest extends ServerTest {

    @Test
    public void theHomeCourseEntryListsTheServersCourses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = null;
        for (int i = 0; i < 20 && entry == null; i++) {
            settle();
            entry = find(main.getWindow().getDecorView(), "课程");
        }
        tap(entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActMaterialList.class.getName(), next.getComponent().getClassName());
        ActMaterialList list = Robolectric.buildActivity(ActMaterialList.class, next).setup().get();
        settle();
        assertNotNull(find(list.getWindow().getDecorView(), "合同审查十二课"));
    }
}
