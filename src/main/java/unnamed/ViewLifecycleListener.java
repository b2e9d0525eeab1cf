/*
 * Callbacks for a container view being shown, hidden or refreshed.
 */
package unnamed;

import android.view.View;

public interface ViewLifecycleListener {

  void onShow(View container);

  void onHide(View container);

  void onRefresh(View container);
}
