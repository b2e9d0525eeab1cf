package unnamed;

/**
 * The short-video recorder's state reports, passed on by LiveShortVideoManager to the recording
 * screen.
 */
public interface RecordCallback {
    void onReady();

    void onDurationTooShort();

    void onRecordStarted();

    /**
     * incDuration is the added length; totalDuration and sectionCount are the totals afterwards.
     */
    void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

    /**
     * decDuration is the removed length; the totals are those left afterwards.
     */
    void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

    void onRecordStopped();

    void onRecordCompleted();

    void onSectionRecording(long sectionDuration, long videoDuration, int fileIndex);

    void onError(int code);
}
