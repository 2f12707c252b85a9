// Stand-in for the local zxing scanner module's BaseCaptureActivity (not served by any registry; the camera is a device): the scan screen without a camera feed, so no frame is decoded.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseCaptureActivity extends Activity {
    /** The camera manager, for the scanner view's frame. */
    protected CameraManager b;

    /** A code was decoded: its result, the frame it came from and that frame's scale. */
    public abstract void a(Result rawResult, Bitmap barcode, float scaleFactor);

    /** The view the preview would be drawn into. */
    public abstract SurfaceView i();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        b = new CameraManager(getApplication());
    }

    /** Tells the user a code was read: a short beep and/or vibration. */
    public void o(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                new Handler(Looper.getMainLooper()).postDelayed(tone::release, 300);
            }
        }
        if (vibrate && checkSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200L);
        }
    }
}
