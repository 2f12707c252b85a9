/*
 * Checks how AudioPlayerService registers its receiver for the player screen's command action.
 * After one instance is created and destroyed, no receiver may remain. A second created instance
 * must leave exactly one. A registration leaked by the first instance would make the count 2, and
 * a missing one would make it 0.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio service takes the player screen's commands while it runs, and only then.
 */
public class AudioPlayerServiceTest extends ServerTest {

    @Test
    public void aServiceStartedAgainTakesEachCommandOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to receivers inside this app.
        Intent command = new Intent("action_audio_player_act_to_service").setPackage(app.getPackageName());
        Robolectric.buildService(AudioPlayerService.class).create().destroy();
        assertEquals("a stopped service takes no command", 0, shadowOf(app).getReceiversForIntent(command).size());
        // The service is left running so that its registration can be counted.
        Robolectric.buildService(AudioPlayerService.class).create();
        assertEquals("the new one takes each command once", 1, shadowOf(app).getReceiversForIntent(command).size());
    }
}
