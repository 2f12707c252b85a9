// Stand-in for the iFlytek MSC recognizer (SpeechRecognizer): the speech cloud is not reachable, so listening never yields text; it ends with error 10118 (no speech data) through the listener.
package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final long DEFAULT_VAD_BOS = 5000;
    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private final Runnable silenceTimeout = new Runnable() {
        @Override
        public void run() {
            RecognizerListener current = listener;
            listener = null;
            if (current != null) {
                current.onEndOfSpeech();
                current.onError(noData());
            }
        }
    };

    private SpeechRecognizer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            if (value == null) {
                params.clear();
            }
            // A non-null PARAMS value is dropped here, whereas iFlytek's recognizer reads it as
            // several comma-separated key=value settings; only null, which clears all, acts.
            return true;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener recognizerListener) {
        cancel();
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recognizerListener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败"));
                }
            });
            return ErrorCode.SUCCESS;
        }
        listener = recognizerListener;
        // Only onBeginOfSpeech reaches the listener before the end; onVolumeChanged is never
        // called, unlike iFlytek's recognizer, which reports the volume while it records.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == recognizerListener) {
                    recognizerListener.onBeginOfSpeech();
                }
            }
        });
        handler.postDelayed(silenceTimeout, vadBos());
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        handler.removeCallbacks(silenceTimeout);
        final RecognizerListener current = listener;
        listener = null;
        if (current != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onError(noData());
                }
            });
        }
    }

    public void cancel() {
        handler.removeCallbacks(silenceTimeout);
        listener = null;
    }

    private long vadBos() {
        try {
            return Long.parseLong(params.get(SpeechConstant.VAD_BOS));
        } catch (NumberFormatException e) {
            return DEFAULT_VAD_BOS;
        }
    }

    private static SpeechError noData() {
        return new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦.");
    }
}
