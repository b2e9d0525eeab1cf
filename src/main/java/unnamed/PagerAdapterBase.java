package unnamed;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the app's page adapters.
 */
public abstract class PagerAdapterBase extends PagerAdapter {
}
