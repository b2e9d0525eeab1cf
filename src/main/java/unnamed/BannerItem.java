/*
 * Read-only view of a banner: id, image URL, title and target URL.
 */
package unnamed;

public interface BannerItem {
    String getId();
    String getImageUrl();
    String getTitle();
    String getTargetUrl();
}
