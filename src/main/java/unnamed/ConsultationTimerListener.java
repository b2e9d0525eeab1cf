package unnamed;

/**
 * Told once a second by ConsultationTimer (on the main thread).
 */
public interface ConsultationTimerListener {
    void onTick();
}
