package unnamed;

/**
 * Hears a RecordTimer: the time recorded (ms), each second of the last ten before the limit,
 * the countdown hidden again, and the limit reached.
 */
public interface RecordTimerListener {
    /**
     * Time recorded so far in ms, sent every 50 ms while the timer runs.
     */
    void onTick(long milliseconds);

    void onCountdown(int secondsLeft);

    void onHideCountdown();

    void onTimeLimitReached();
}
