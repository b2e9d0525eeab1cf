/*
 * An abstract class that adds nothing to its map-library base class.
 */
package unnamed;

public abstract class MapOverlayBase extends com.autonavi.amap.mapcore.a_2 {
}
