/*
 * Factory interface making a default pool from a Context and main and backup pools per
 * Bitmap.Config.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapPoolSupplier {
  DefaultPool createDefaultPool(Context context);

  ConfigPool createBitmapPool(Bitmap.Config config);

  ConfigPool createBackupPool(Bitmap.Config config);
}
