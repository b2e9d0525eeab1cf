// Stand-in for the short-video SDK, which no registry serves: what PLShortVideoRecorder reports.
// Durations are in milliseconds.
package com.qiniu.pili.droid.shortvideo;

public interface PLRecordStateListener {
    /** The camera is open; sections can be recorded. */
    void onReady();

    /** A section ended before anything was recorded; it was dropped. */
    void onDurationTooShort();

    /** A section started. */
    void onRecordStarted();

    /** A section was added: its length, the length of all sections, and their number. */
    void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

    /** A section was removed: its length, the length of the rest, and their number. */
    void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

    /** The running section stopped. */
    void onRecordStopped();

    /** The maximum record duration was reached. */
    void onRecordCompleted();

    /** Progress of the running section: its length, the length of all sections, and its number. */
    void onSectionRecording(long sectionDuration, long videoDuration, int fileIndex);

    void onError(int code);
}
