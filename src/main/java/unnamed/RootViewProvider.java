/*
 * Supplies a root View on request; one method and no state.
 */
package unnamed;

import android.view.View;

public interface RootViewProvider {
    View getRoot();
}
