/*
 * Declares launching from an Intent plus action string, or from a LaunchRequest.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public interface IntentLauncher {
    void launchWithAction(Context context, Intent launchIntent, String action);

    void launch(Context context, LaunchRequest routerIntent);
}
