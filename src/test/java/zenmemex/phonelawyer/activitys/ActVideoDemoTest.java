/*
 * Checks that the ActVideoDemo screen resumes a video where it was left. It reuses the
 * player-service and screen-opening helpers from ActVideoPlayerTest. The test plays the served
 * file for 90 simulated seconds, tears the screen down, opens it again on the same address and
 * reads the position from the one shared service instance.
 */
package zenmemex.phonelawyer.activitys;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.video.PlayerService;

import static org.junit.Assert.assertEquals;
import static zenmemex.phonelawyer.activitys.ActVideoPlayerTest.playerService;
import static zenmemex.phonelawyer.activitys.ActVideoPlayerTest.watch;

/**
 * Video, second player screen: left partway, a video starts again where the user left it.
 */
public class ActVideoDemoTest extends ServerTest {

    @Test
    public void aVideoLeftPartwayStartsAgainWhereTheUserLeftIt() throws Exception {
        PlayerService service = playerService();
        String url = System.getProperty("phonelawyer.server") + "files/v1.mp4";
        ActivityController<ActVideoDemo> first = watch(ActVideoDemo.class, url);
        assertEquals("the video plays", true, service.isPlaying());
        // The expected 90000 ms comes only from this idle, which moves the main looper's clock on
        // by 90 seconds while the video plays.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        // The screen goes through pause, stop and destroy here, so the reopened screen must get
        // its start point from state the first one left behind.
        first.pause().stop().destroy();

        watch(ActVideoDemo.class, url);
        // The 1000 ms delta lets the resumed position be off by up to one second from 90000.
        assertEquals("it goes on at 1:30", 90000, service.getCurrentPosition(), 1000);
    }
}
