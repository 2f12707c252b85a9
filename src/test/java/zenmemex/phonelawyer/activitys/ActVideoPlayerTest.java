/*
 * Tests the ActVideoPlayer screen against a PlayerService that Robolectric builds directly and
 * registers as the binder for that component, so the test and the screen talk to the same service
 * object. playerService must run before watch, because the screen binds during setup. watch passes
 * a FileInfo extra and calls surfaceCreated itself, so playback can begin without a real surface.
 * Both helpers are public static so ActVideoDemoTest can reuse them.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.video.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video: the player screen plays a book's video through the player service and, left partway,
 * starts it again where the user left it.
 */
public class ActVideoPlayerTest extends ServerTest {

    /** The player service that binding hands out, playing ten-minute videos. */
    public static PlayerService playerService() {
        Application app = RuntimeEnvironment.getApplication();
        // The media info provider answers any data source with a 600000 ms duration and no
        // preparation delay, so a 90-second position falls well inside the video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // Because the service's own binder is registered for its component name, a bind from the
        // screen reaches this instance, and the test can then read isPlaying and
        // getCurrentPosition on it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }

    /** Opens the screen on the video and lets it start once its surface is there. */
    public static <T extends android.app.Activity> ActivityController<T> watch(Class<T> screen, String url) {
        FileInfo video = new FileInfo();
        video.setUrl(url);
        video.setFileName("合同审查第一课");
        video.setBookId("b1");
        // setup() takes the screen through create, start and resume, and the screen reads the
        // video from the "fileInfo" extra.
        ActivityController<T> c = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("fileInfo", video)).setup();
        SurfaceView surface = c.get().findViewById(R.id.video);
        // Each callback the screen registered on the fake holder is told that the surface exists,
        // as the system would do once it is drawn.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Idling runs the work that the surface callbacks and service connection posted, so
        // playback has started by the time watch returns.
        ShadowLooper.idleMainLooper();
        return c;
    }

    @Test
    public void aVideoLeftPartwayStartsAgainWhereTheUserLeftIt() throws Exception {
        PlayerService service = playerService();
        String url = System.getProperty("phonelawyer.server") + "files/v1.mp4";
        ActivityController<ActVideoPlayer> first = watch(ActVideoPlayer.class, url);
        assertEquals("the video plays", true, service.isPlaying());
        // Simulated time only, so the test does not really wait 90 seconds.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        first.pause().stop().destroy();

        // The same address is used again, so the screen must treat it as the video left partway.
        watch(ActVideoPlayer.class, url);
        assertEquals("it goes on at 1:30", 90000, service.getCurrentPosition(), 1000);
    }
}
