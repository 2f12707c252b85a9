/*
 * Drives MainActivity's list screens end to end against the served stubs. The tests cover a
 * viewpoint video opened into SampleActivity, an article's audio played from its row, a home
 * pick's audio that plays on while the 听法 row shows play, and a search page that detaches its
 * rows' listener from MusicPlayer when destroyed. Rows are found by their text, then the test
 * climbs to the view that is a direct child of an AdapterView and acts within that row.
 * MusicPlayer.getInstance() is the one player whose state and listeners the assertions read.
 */
package zenmemex.phonelawyer.adapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.VideoView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActMaterialListTest;
import zenmemex.phonelawyer.activitys.ActSearchNew;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.activitys.SampleActivity;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import app.config.AppConstants;
import fg.AudioPlayListener;
import app.ui.dialog.FloatWindowManager;
import zenmemex.phonelawyer.audio.ActAudioPlayNewTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watching: a viewpoint's play button on the 发现 tab opens the full-screen player on the served
 * video; it plays, seeks and pauses, and hands back the position it reached, where it resumes.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class InfoAdapterTest extends ServerTest {

    @Test
    public void aViewpointVideoPlaysSeeksAndPauses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // the manifest's, which Robolectric does not apply
        settle();
        find(main.getWindow().getDecorView(), "听法").performClick();
        AbsListView list = null;
        // At most ten rounds are tried, waiting for the list to exist and hold at least three
        // rows, so a list that never fills does not loop forever.
        for (int i = 0; i < 10 && (list == null || list.getCount() < 3); i++) {
            settle();
            list = main.findViewById(R.id.act_book_list_listViewId);
        }
        View title = null;
        // A list only makes views for rows near the screen, so each position is selected in turn
        // until the title's row has been bound.
        for (int i = 0; i < list.getCount() && title == null; i++) {
            list.setSelection(i); // the user scrolls down the list
            settle();
            title = find(list, "劳动争议仲裁流程");
        }
        assertNotNull("the 发现 tab lists the video viewpoint", title);
        View row = title;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        touch(find(row, "播放视频"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SampleActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class, open).setup();
        VideoView video = controller.get().videoView;
        ShadowVideoView shadow = shadowOf(video);
        try (InputStream in = new URL(shadow.getVideoURIString()).openStream()) {
            // The bytes behind the player's URI must equal the stub file on disk, which proves the
            // player was given the served v1.mp4.
            assertArrayEquals("the player is on the server's video", Files.readAllBytes(Paths.get("stubs/server/data/files/v1.mp4")), in.readAllBytes());
        }
        // A 2000 ms duration keeps the later seek to 1200 inside the video.
        shadow.setDuration(2000);
        // Robolectric does not prepare a VideoView on its own, so onPrepared is fired by hand,
        // which starts playback and hides the loading view.
        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, controller.get().loadingView.getVisibility());
        video.seekTo(1200);
        controller.pause();
        assertFalse("leaving the screen pauses it", video.isPlaying());
        controller.get().finish();
        // The result intent carries the seek position, 1200, under "position".
        Intent back = shadowOf(controller.get()).getResultIntent();
        assertEquals("the list gets the position it reached", 1200, back.getIntExtra("position", 0));
        // The result goes back to MainActivity as if SampleActivity had returned, so the row can
        // store the position before it is tapped again.
        shadowOf(main).receiveResult(open, shadowOf(controller.get()).getResultCode(), back);
        tapLater(row.findViewById(R.id.fm_img_playIconId));
        // The second launch intent must carry the 1200 that came back, not the default 0.
        assertEquals("opened again, it resumes there", 1200, shadowOf(main).getNextStartedActivity().getIntExtra("position", 0));
    }

    @Test
    public void anArticleAudioPlaysFromItsRowPausesAndIsReported() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the user lets the app float its player
        List<DataSource> asked = new ArrayList<>();
        // The provider records each data source the player is asked to open and reports a 10000 ms
        // length, so the test can later check which file was requested.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        logIn(main);
        find(main.getWindow().getDecorView(), "听法").performClick();
        View title = null;
        for (int i = 0; i < 10 && title == null; i++) {
            settle();
            title = find(main.getWindow().getDecorView(), "如何读懂一份判决书");
        }
        View row = title;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        touch(find(row, "播放/暂停"));
        // on the phone's mobile network the app asks first
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sOK));
        settle();
        assertTrue("the article's audio plays", MusicPlayer.getInstance().isPlaying());
        // DataSource.toDataSource turns the served address into a value that can be compared with
        // those recorded by the provider.
        assertTrue("it plays the served file", asked.contains(DataSource.toDataSource(main,
                Uri.parse(System.getProperty("phonelawyer.server") + "files/au4.wav"))));
        assertNotNull("the floating player shows the audio", find(FloatWindowManager.recordView, "如何读懂一份判决书"));
        // Reading the home data with the current token shows whether the play was reported,
        // because the listened article then appears first under studyPart with id i1.
        try (InputStream in = new URL(System.getProperty("phonelawyer.server") + "api/home/1?token=" + AppConstants.currentToken).openStream()) {
            assertTrue("the server keeps what was listened to", new String(in.readAllBytes(), "UTF-8").contains("\"studyPart\":[{\"id\":\"i1\""));
        }
        // The same row button toggles, so a second touch must pause the shared player.
        touch(find(row, "播放/暂停"));
        assertFalse("a second tap pauses it", MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void theHomePicksAudioPlaysOnBesideThe听法List() throws Exception {
        ActMaterialListTest.played();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForWhole(main, "编辑推荐");
        // The home pick starts the shared MusicPlayer before the list tab is opened.
        tap(main.findViewById(R.id.play));
        settle();
        assertTrue("the pick's audio plays", MusicPlayer.getInstance().isPlaying());
        find(main.getWindow().getDecorView(), "听法").performClick();
        View row = waitForWhole(main, "如何读懂一份判决书");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        // getCreatedFromResId tells which drawable was set, so the row must show the play icon
        // even though another audio is playing.
        assertEquals("its audio row shows play", R.mipmap.ic_fm_audio_play,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.tingfa_playerImgId)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aClosedSearchPageNoLongerHearsThePlayer() throws Exception {
        ActivityController<ActSearchNew> page = Robolectric.buildActivity(ActSearchNew.class).setup();
        page.get().editText.setText("风险");
        tap(page.get().serchImg);
        waitFor(page.get(), "风险条款识别"); // the results come, the pages are made again
        assertNotNull(waitFor(page.get().allFragment.getView(), "风险条款识别"));
        // The listener reference is kept before teardown, so it can still be checked once the page
        // is gone.
        AudioPlayListener rows = page.get().allFragment.adapter.infoAdapter.audioPlayerListener;
        assertTrue("its viewpoint rows follow the player", MusicPlayer.getInstance().containsListener(rows));
        // Full teardown through destroy is what has to remove the rows' listener from the shared
        // player.
        page.pause().stop().destroy();
        assertFalse("closed, they are let go", MusicPlayer.getInstance().containsListener(rows));
    }
}
