package unnamed;

/**
 * Hears how the playing of one audio file goes: started (its duration, ms), the progress
 * (position and duration in ms; finished is true once it stopped, with both 0), a seek done, and
 * stopped (stopped, completed or failed).
 */
public interface PlayProgressListener {
    /**
     * Duration in milliseconds, given once when playing begins.
     */
    void onStarted(int duration);

    void onProgress(int position, int duration, boolean finished);

    void onSeekCompleted();

    void onStopped();
}
