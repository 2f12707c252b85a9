/*
 * Checks courses from the home tab: the material list, one course page with its lessons, the audio
 * player and the pay page. played() must be called before anything plays. It installs a media info
 * provider on ShadowMediaPlayer that records each data source the player is given. file() builds
 * the data source for a server file so the recordings can be compared with contains(). play()
 * climbs from a lesson's title view to its row and clicks that row's play button.
 */
package zenmemex.phonelawyer.activitys;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.customviews.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Courses: the home tab's 课程 entry opens the material list, which shows the server's courses; a
 * course opens with its lessons, of which only the first may be tried before it is bought, and its
 * buy button goes to the pay page.
 */
@Config(qualifiers = "w360dp-h780dp")
public class ActMaterialListTest extends ServerTest {

    /** The files the player was asked to play. */
    public static List<DataSource> played() {
        List<DataSource> asked = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            // Each source gets a 10000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        return asked;
    }

    /** Taps the play button of a lesson row of the course page. */
    public static void play(View lesson) {
        ((View) lesson.getParent()).findViewById(R.id.play_audio).performClick();
    }

    public static DataSource file(String name) {
        // The URI is the phonelawyer.server system property plus files/ and the name. It must
        // equal the source the player is handed for contains() to match.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(System.getProperty("phonelawyer.server") + "files/" + name));
    }

    @Test
    public void theHomeCourseEntryListsTheServersCoursesAndACourseItsLessons() throws Exception {
        List<DataSource> played = played();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActMaterialList list = open(main, waitForWhole(main, "课程"), ActMaterialList.class);
        assertNotNull(find(list.getWindow().getDecorView(), "合同审查十二课"));

        ActColumDetail course = open(list, find(list.getWindow().getDecorView(), "合同审查十二课"), ActColumDetail.class);
        assertNotNull("the course's intro", waitFor(course, "从条款到风险的合同审查课程"));
        assertNotNull("its price", findPart(course.getWindow().getDecorView(), "购买 99.00有米"));
        // An unbought course keeps its cache button hidden.
        assertEquals("an unbought course does not cache", View.GONE, course.cacheButton.getVisibility());
        View first = waitFor(course, "如何读懂一份判决书"), second = waitFor(course, "风险条款识别");
        assertNotNull("its lessons", second);
        assertEquals("the second lesson shows its lock", View.VISIBLE,
                ((View) second.getParent()).findViewById(R.id.lock_id).getVisibility());
        // The locked second lesson is tried first. After settle() the player must still be idle,
        // and its file, au5.wav, must never reach the recorder.
        play(second);
        settle();
        assertFalse("a locked lesson does not play", MusicPlayer.getInstance().isPlaying());
        play(first);
        settle();
        assertTrue("the first lesson is tried", MusicPlayer.getInstance().isPlaying());
        assertTrue(played.contains(file("au4.wav")));
        assertFalse(played.contains(file("au5.wav")));

        // Log-in comes only before buying, because the course page was browsed logged out.
        logIn(RuntimeEnvironment.getApplication());
        ActPayInfo pay = open(course, course.buyButton, ActPayInfo.class);
        assertNotNull("buying it goes to the pay page", findPart(pay.getWindow().getDecorView(), "合同审查十二课"));
    }
}
