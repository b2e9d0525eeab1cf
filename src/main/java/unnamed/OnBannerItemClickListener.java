package unnamed;

/**
 * Hears a tap on a banner of a UIBannerLayout2.
 */
public interface OnBannerItemClickListener {
    void onItemClick(BannerItem banner);
}
