package unnamed;

/**
 * Whether face verification runs in secure mode, where the device security module must be up and
 * the captured data travel through SecureDataHolder instead of the page's extras. The app does not
 * use secure mode.
 */
public class SecureModeSettings {
    private static final SecureModeSettings INSTANCE = new SecureModeSettings();

    /**
     * Private with no setter, so isSecureMode always returns false.
     */
    private boolean secureMode = false;

    public static SecureModeSettings getInstance() {
        return INSTANCE;
    }

    public boolean isSecureMode() {
        return secureMode;
    }
}
