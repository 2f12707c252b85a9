package app.ui.dialog;

import android.Manifest;
import android.app.Dialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice search from the home tab: the dialog listens; the speech service gives no text, so the
 * dialog says it did not hear and closes itself.
 */
public class VoiceSearchDialogTest extends ServerTest {

    @Test
    public void withoutSpeechTheDialogSaysSoAndCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granted before the tap, because the test expects the tap to show the listening dialog at
        // once.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settle();
        tap(main.findViewById(R.id.scan_imgId));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof VoiceSearchDialog);
        VoiceSearchDialog dialog = (VoiceSearchDialog) shown;
        assertTrue(dialog.isShowing());
        // The dialog opens in its listening state.
        assertEquals(main.getString(R.string.voice_search_listening), dialog.topTipsTv.getText().toString());

        Thread.sleep(1000); // the user says nothing: the app times the silence by the wall clock, the recognizer by the looper's
        // The sleep moves the wall clock and this moves the looper's clock; both have to pass the
        // silence limit before the no-text error shows.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.voice_search_error_no_recognize), dialog.centerTipsTv.getText().toString());
        // Checked after the same idle: the dialog closes itself once the error is shown.
        assertFalse("the dialog closes itself", dialog.isShowing());
    }
}
