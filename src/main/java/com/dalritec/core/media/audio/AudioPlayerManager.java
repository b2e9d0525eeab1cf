package com.dalritec.core.media.audio;

/**
 * Where the screens ask about and stop all the app's audio at once: the player and the recorder.
 */
public final class AudioPlayerManager {
    private static final AudioPlayerManager INSTANCE = new AudioPlayerManager();

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        AudioPlayer.getInstance().prepare();
    }

    public void release() {
        AudioPlayer.getInstance().release();
    }

    public boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    public boolean isPaused() {
        return AudioPlayer.getInstance().isPaused();
    }

    public boolean isRecording() {
        return AudioRecorder.getInstance().isRecording();
    }

    /** Stops the playing and the recording. */
    public void stopAll() {
        AudioPlayer.getInstance().stop();
        AudioRecorder.getInstance().stop();
    }
}
