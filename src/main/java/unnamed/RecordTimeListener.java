package unnamed;

/**
 * Hears the recording time of a RecordTimeTicker: reset to 00:00, each second of the last ten
 * before the limit (the seconds left), and the limit reached.
 */
public interface RecordTimeListener {
    void onReset();

    /**
     * secondsLeft counts down over the last ten seconds before the limit.
     */
    void onTick(int secondsLeft);

    void onTimeUp();
}
