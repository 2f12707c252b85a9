/*
 * Drives the area popup of the lawyer list through three rounds. First two areas are picked and
 * confirmed. Then one label is tapped inside the popup's dynamicLayId, and reset and confirm
 * follow. Last, the kept area is picked again, and the test looks for it among the chips in
 * selectLayId.
 */
package zenmemex.phonelawyer.activitys;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lawyer list: areas picked in the area popup are shown as chips over the list.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActLawyerListTest extends ServerTest {

    @Test
    public void anAreaKeptThroughAResetAfterAnotherWasRemovedCanBePickedAgain() throws Exception {
        ActLawyerList list = Robolectric.buildActivity(ActLawyerList.class).setup().get();
        settle();
        View pop = openArea(list);
        tap(find(pop, "全国"));
        tap(find(pop, "示例省"));
        tap(pop.findViewById(R.id.ensureId));
        settle();
        pop = openArea(list);
        // The search is limited to dynamicLayId, so the tap hits the label there and not the one
        // in the area list.
        tap(find(pop.findViewById(R.id.dynamicLayId), "全国"));
        tap(pop.findViewById(R.id.resetId));
        tap(pop.findViewById(R.id.ensureId));
        settle();
        pop = openArea(list);
        tap(find(pop, "示例省"));
        tap(pop.findViewById(R.id.ensureId));
        settle();
        assertNotNull("the area is a chip again", find(list.findViewById(R.id.selectLayId), "示例省"));
    }

    /**
     * Each round taps typeLay1Id and takes the newest popup window Robolectric has recorded, so
     * every round works on the popup just shown.
     */
    private static View openArea(ActLawyerList list) throws Exception {
        tap(list.findViewById(R.id.typeLay1Id));
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
