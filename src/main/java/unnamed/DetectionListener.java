package unnamed;

/**
 * Receives the outcome of one liveness check (LivenessConfigManager.startLiveness), and the
 * check's event log entries.
 */
public interface DetectionListener {
    void onResult(LivenessResult livenessResult);

    void onLog(FaceEventLog eventLog);
}
