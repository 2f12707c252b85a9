/*
 * Drives the listening flow on Robolectric: each test creates a real MusicPlayerService, routes
 * the app's bindService to its binder, walks from the book detail page to the audio page and from
 * a track into the player, then checks playback through the service itself. openAudioBook must run
 * before play, since it sets the service field that every assertion reads; play registers each
 * track's media length with ShadowMediaPlayer before the player is built. Robolectric launches no
 * activity here: each step takes the next started intent and builds the target activity from it.
 */
package zenmemex.phonelawyer.audio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import player.AudioPlayer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening: a book's audio page lists its tracks; a track opens the player, which plays it through
 * the music service, moves on, changes speed and pauses when the sleep timer runs out.
 */
public class ActAudioPlayNewTest extends ServerTest {


    /**
     * Set anew by each openAudioBook call; the assertions read playback state, track id and speed
     * from it rather than from the screens.
     */
    private MusicPlayerService service;

    /** From the book's detail page to its audio page, with the music service that binding hands out. */
    private ActAudioBook openAudioBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
        // Any bindService for MusicPlayerService now hands back this service's binder, so the
        // pages and the player all drive the one instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class,
                new Intent(app, ActBookDetail.class).putExtra("bookId", "b1")).setup().get();
        // Settles up to ten rounds, stopping as soon as the book's title from the server shows.
        for (int i = 0; i < 10 && findPart(detail.getWindow().getDecorView(), "民法典合同编解读") == null; i++) settle();
        tap(detail.findViewById(R.id.act_bookdetail_audioBookLay));
        // Robolectric only records the started intent; the audio page is built from it by hand.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActAudioBook.class.getName(), next.getComponent().getClassName());
        ActAudioBook audioBook = Robolectric.buildActivity(ActAudioBook.class, next).setup().get();
        settle();
        return audioBook;
    }

    /** Taps the track on the audio page and opens the player it asks for, on media of the given length. */
    private ActAudioPlayNew play(ActAudioBook audioBook, String track, int millis) throws Exception {
        tap(find(audioBook.getWindow().getDecorView(), track));
        Intent next = shadowOf(audioBook).getNextStartedActivity();
        assertEquals(ActAudioPlayNew.class.getName(), next.getComponent().getClassName());
        // Every track of the book in the intent gets the same length, as MediaInfo(duration,
        // preparationDelay) with no delay, so whichever track the player moves to prepares at
        // once.
        for (Audio a : ((Book) next.getSerializableExtra("book")).getAudioList()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getFileUrl()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
        ActAudioPlayNew player = Robolectric.buildActivity(ActAudioPlayNew.class, next).setup().get();
        settle();
        return player;
    }

    @Test
    public void anAudioBookTrackPlaysMovesOnAndStopsAtTheTimer() throws Exception {
        ActAudioBook audioBook = openAudioBook();
        assertNotNull("the page shows the book", find(audioBook.getWindow().getDecorView(), "民法典合同编解读"));
        assertNull("and is done loading", findPart(audioBook.getWindow().getDecorView(), "加载中"));
        // 40 × 60000 = 2,400,000 ms, which the player shows as 40:00 and which outlasts the
        // ten-minute timer below.
        ActAudioPlayNew player = play(audioBook, "音频1", 40 * 60000);
        View screen = player.getWindow().getDecorView();
        assertEquals("the first track plays", AudioPlayer.STATE_PLAYING, service.getState());
        assertNotNull(find(screen, "音频1"));
        assertNotNull("its length", find(screen, "40:00"));

        touch(find(screen, "下一首"));
        settle();
        assertEquals(AudioPlayer.STATE_PLAYING, service.getState());
        assertEquals(2, service.getCurrentAudioId());
        assertNotNull("the title follows the track", find(screen, "音频2"));

        touch(find(screen, "倍速"));
        assertNotNull(find(screen, "1.5X"));
        assertEquals(1.5f, service.getSpeed(), 0f);

        touch(find(screen, "定时"));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10分钟"));
        // Nine of the ten minutes pass and playback goes on; the last minute reaches the timer and
        // pauses the service. Track two is also 40 minutes long, so it cannot end first.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals(AudioPlayer.STATE_PLAYING, service.getState());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals("the sleep timer paused it", AudioPlayer.STATE_PAUSED, service.getState());

        // the system lists the started service as running; the main screen's audio bar binds to it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(player, MusicPlayerService.class);
        shadowOf((ActivityManager) player.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNotNull("the audio bar shows the track", find(main.getWindow().getDecorView(), "音频2"));
        tap(main.findViewById(R.id.audio_play_state));
        assertEquals("the bar plays it on", AudioPlayer.STATE_PLAYING, service.getState());
        tapLater(main.findViewById(R.id.audio_parent));
        Intent bar = shadowOf(main).getNextStartedActivity();
        // Robolectric does not route an intent to a running single-instance activity, so the test
        // hands the bar's intent to the existing player through onNewIntent instead of building a
        // second one.
        assertEquals("the bar's intent goes to the one player", ActivityInfo.LAUNCH_SINGLE_INSTANCE,
                main.getPackageManager().getActivityInfo(bar.getComponent(), 0).launchMode);
        player.onNewIntent(bar);
        assertNotNull("which shows the playing track", find(screen, "音频2"));
        assertNotNull("of its book", find(screen, "民法典合同编解读"));
    }

    @Test
    public void aLockedTrackDoesNotOpenAndPlayingMayStopAfterTheCurrentTrack() throws Exception {
        ActAudioBook audioBook = openAudioBook();
        ListView list = audioBook.findViewById(R.id.listviewId);
        // The adapter builds the last row directly, the locked track in the server's list; tapping
        // it must start nothing.
        View locked = list.getAdapter().getView(list.getCount() - 1, null, list);
        tap(locked);
        assertNull("a locked track opens no player", shadowOf(audioBook).getNextStartedActivity());

        // A 10000 ms track, so idling ten seconds below plays it to its end.
        ActAudioPlayNew player = play(audioBook, "音频1", 10000);
        tap(player.findViewById(R.id.audio_timing));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "播放完当前声音"));
        // With 播放完当前声音 chosen the service stops at the end instead of moving on, leaving track 1
        // current.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("the track ended and nothing follows", AudioPlayer.STATE_STOPPED, service.getState());
        assertEquals(1, service.getCurrentAudioId());
    }
}
