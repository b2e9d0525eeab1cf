package com.dalritec.core.media.audio;

import com.dalritec.core.base.BaseApplication;

/**
 * The audio session of a recording screen: open when its view is made, close when it goes. Opening
 * starts from a recorder with nothing going on and reads the microphone in use; closing stops what
 * the screen left recording and playing.
 */
public final class AudioSession {
    private static final AudioSession INSTANCE = new AudioSession();

    private AudioSession() {
    }

    public static AudioSession getInstance() {
        return INSTANCE;
    }

    public synchronized void open() {
        // Reset comes first, so a new screen never inherits an earlier recording before init reads
        // the microphone in use.
        AudioRecorder.getInstance().reset();
        AudioRecorder.getInstance().init(BaseApplication.getInstance());
    }

    public synchronized void close() {
        // The recorder is released before the player is stopped.
        AudioRecorder.getInstance().release();
        AudioPlayer.getInstance().stop();
    }
}
