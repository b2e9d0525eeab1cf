package unnamed;

/**
 * One event of a liveness check for the statistics log: its name and time, and the image quality
 * figures the check measured.
 */
public class FaceEventLog {
    /**
     * eventName stays null until set.
     */
    private String eventName;
    private long time;
    private Object qualityInfo;
    /**
     * The figures and time stay 0 when never set.
     */
    private float leftBrightness;
    private float rightBrightness;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setQualityInfo(Object qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setLeftBrightness(float leftBrightness) {
        this.leftBrightness = leftBrightness;
    }

    public void setRightBrightness(float rightBrightness) {
        this.rightBrightness = rightBrightness;
    }
}
