package unnamed;

/**
 * Holds the captured data of a liveness check in secure mode, in memory rather than in an Intent.
 */
public class SecureDataHolder {
    /**
     * One holder for the whole process.
     */
    private static final SecureDataHolder INSTANCE = new SecureDataHolder();

    private String data;

    public static SecureDataHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized; a new value replaces the old one.
     */
    public synchronized void setData(String data) {
        this.data = data;
    }
}
