package unnamed;

import com.dalritec.core.media.audio.AudioPlayer;

/**
 * The playing of a local recording, as the recording screens see it (the app's AudioPlayer).
 */
public final class LocalRecordManager {
    /**
     * Holds no state. Every call goes to AudioPlayer's single instance, so all screens share one
     * player.
     */
    private static final LocalRecordManager INSTANCE = new LocalRecordManager();

    private LocalRecordManager() {
    }

    public static LocalRecordManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    public boolean isPaused() {
        return AudioPlayer.getInstance().isPaused();
    }

    public void stop() {
        AudioPlayer.getInstance().stop();
    }

    /** Stops and forgets what was loaded, so a new screen starts from nothing. */
    public void reset() {
        AudioPlayer.getInstance().reset();
    }
}
