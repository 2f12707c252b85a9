package zenmemex.phonelawyer.audio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import player.AudioPlayer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening: a book's audio page lists its tracks; a track opens the player, which plays it through
 * the music service, moves on, changes speed and pauses when the sleep timer runs out.
 */
public class ActAudioPlayNewTest extends ServerTest {

    /** Robolectric's network is not "validated", which MyUtil.isNetworkAvailable asks for: it is made so. */
    public static void networkOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void anAudioBookTrackPlaysMovesOnAndStopsAtTheTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        networkOn(app);
        // the system's side of the service: binding hands out the running service's binder
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class), service.onBind(null));

        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class,
                new Intent(app, ActBookDetail.class).putExtra("bookId", "b1")).setup().get();
        for (int i = 0; i < 10 && findPart(detail.getWindow().getDecorView(), "民法典合同编解读") == null; i++) settle();
        tap(detail.findViewById(R.id.act_bookdetail_audioBookLay));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActAudioBook.class.getName(), next.getComponent().getClassName());

        ActAudioBook audioBook = Robolectric.buildActivity(ActAudioBook.class, next).setup().get();
        settle();
        assertNotNull("the page shows the book", find(audioBook.getWindow().getDecorView(), "民法典合同编解读"));
        tap(find(audioBook.getWindow().getDecorView(), "音频1"));
        next = shadowOf(audioBook).getNextStartedActivity();
        assertEquals(ActAudioPlayNew.class.getName(), next.getComponent().getClassName());
        // the media of the book's tracks, as the platform's player would find them
        for (Audio a : ((Book) next.getSerializableExtra("book")).getAudioList()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getFileUrl()), new ShadowMediaPlayer.MediaInfo(15 * 60000, 0));
        }

        ActAudioPlayNew player = Robolectric.buildActivity(ActAudioPlayNew.class, next).setup().get();
        settle();
        View screen = player.getWindow().getDecorView();
        assertEquals("the first track plays", AudioPlayer.STATE_PLAYING, service.getState());
        assertNotNull(find(screen, "音频1"));

        tap(player.findViewById(R.id.act_audio_player_button_nextId));
        settle();
        assertEquals(AudioPlayer.STATE_PLAYING, service.getState());
        assertEquals(2, service.getCurrentAudioId());
        assertNotNull("the title follows the track", find(screen, "音频2"));

        tap(player.findViewById(R.id.audio_speed));
        assertNotNull(find(screen, "1.5X"));
        assertEquals(1.5f, service.getSpeed(), 0f);

        tap(player.findViewById(R.id.audio_timing));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10分钟"));
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals(AudioPlayer.STATE_PLAYING, service.getState());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals("the sleep timer paused it", AudioPlayer.STATE_PAUSED, service.getState());
    }
}
