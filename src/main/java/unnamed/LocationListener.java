/*
 * A callback that receives each new location value.
 */
package unnamed;

import com.autonavi.amap.mapcore2d.Inner_3dMap_location;

public interface LocationListener {
    void onLocationChanged(Inner_3dMap_location location);
}
