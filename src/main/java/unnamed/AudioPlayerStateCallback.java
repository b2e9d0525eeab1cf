package unnamed;

/**
 * Receives the app's AudioPlayer messages (obj: the player's JSON event).
 */
public interface AudioPlayerStateCallback {
    /**
     * what gives the message kind; arg1 and arg2 depend on it.
     */
    void onAudioPlayerStateChanged(int what, int arg1, int arg2, Object obj);
}
