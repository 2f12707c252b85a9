package app.common;

import java.util.List;

import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioModule;

/**
 * The state of the audio player kept while its screen is away: AudioPlayerService publishes it
 * and the player screen restores from it.
 */
public class PlayerStateHolder {

    /**
     * These fields are static and outlive the player screen but not the process. After a restart
     * they are null or 0, so a restoring screen must expect empty state.
     */
    public static AudioModule savedAudioModule;
    public static List<Audio> savedAudioList;
    public static Audio savedAudio;
    public static int savedPosition;
    public static int savedPlayerState;
    public static int savedProgress;
    public static int savedBuffering;
    public static int savedTotalSeconds;
    public static int savedMediaDuration;
    public static int savedType;
    public static String savedBookName;
    public static String savedTotalTime;
    public static String savedPlayTime;
}
