package unnamed;

/**
 * Receives the app's AudioRecorder messages (state, volume and recording-finished messages).
 */
public interface AudioRecorderStateCallback {
    /**
     * Same shape as AudioPlayerStateCallback; what gives the message kind.
     */
    void onAudioRecorderStateChanged(int what, int arg1, int arg2, Object obj);
}
