package unnamed;

/**
 * The licence the face SDK is started with: key is the licence id, value the licence file's name
 * among the app's assets.
 */
public class CollectLicense {
    public String key;
    /**
     * The file name inside the app's assets, not a path.
     */
    public String value;
}
