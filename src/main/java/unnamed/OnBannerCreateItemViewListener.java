package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of one banner of a UIBannerLayout2; an image view in it (or the view itself)
 * shows the banner's image.
 */
public interface OnBannerCreateItemViewListener<T> {
    View onCreateItemView(ViewGroup parent, int position, T data);
}
