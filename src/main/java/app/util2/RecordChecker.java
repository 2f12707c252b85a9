/*
 * Reports whether the microphone can record right now. It builds a 44100 Hz stereo 16-bit PCM
 * AudioRecord with the minimum buffer size, tries to start it, and checks whether it entered the
 * recording state. The recorder is released before returning.
 */
package app.util2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 设备是否启用录音功能
 *
 */
public class RecordChecker {
    public static int audioSource = MediaRecorder.AudioSource.MIC; // 音频源：麦克风
    public static int sampleRate = 44100; // 录音的采样频率

    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 录音的声道：立体声

    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 音频格式：PCM编码

    /**
     * Holds the minimum buffer size from the last check, or a negative error code.
     */
    public static int bufferSize = 0; // 缓存的音频大小

    public RecordChecker() {
    }

    public static boolean isRecordAvailable(Context ctx) {
        boolean available = true;

        bufferSize = 0;
        // getMinBufferSize returns a negative error code when the parameters are not supported; in
        // that case recording is reported as unavailable.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (bufferSize < 0) {
            return false;
        }

        // 获取AudioRecord实例
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // If startRecording threw or did not take effect, the state is not RECORDING and false is
        // returned. Otherwise recording is stopped before release.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            available = false;
            audioRecord.release();
        } else {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        return available;
    }
}
