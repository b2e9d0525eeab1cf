package unnamed;

import com.amap.api.maps.model.LatLng;

/**
 * This class represents a marker which can be added to a cluster.
 */
public abstract class MapMarkerBase implements Clusterable {

    /**
     * Get the position of this marker.
     */
    public abstract LatLng getPosition ();

    /**
     * The snippet of the marker.
     */
    public abstract String getSnippet ();

    /**
     * The title of the marker.
     */
    public abstract String getTitle ();

    /**
     * Whether the marker is visible.
     */
    public abstract boolean isVisible ();

    /**
     * Get the id of the marker.
     */
    public abstract String getId ();

    /**
     * Is it a single marker?
     */
    public boolean isSingle () {
        // Defaults to false; subclasses standing for a lone marker override this.
        return false;
    }
}
