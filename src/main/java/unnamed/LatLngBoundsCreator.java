/*
 * Parcelable creator that rebuilds LatLngBounds from a version int followed by two parcelled
 * LatLng values, reading them in the same order that writeToParcel writes them.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class LatLngBoundsCreator implements Parcelable.Creator<LatLngBounds> {

    @Override
    public LatLngBounds createFromParcel (
            final Parcel parcel) {
        final int version = parcel.readInt();
        LatLng secondCorner = null;
        LatLng firstCorner = null;
        try {
            // The values are read in written order. On a BadParcelableException the stack trace is
            // printed, and any value not yet read stays null, so the bounds are built with null
            // corners.
            firstCorner = parcel.readParcelable(LatLngBounds.class.getClassLoader());
            secondCorner = parcel.readParcelable(LatLngBounds.class.getClassLoader());
        }catch (final BadParcelableException e){
            e.printStackTrace();
        }
        return new LatLngBounds(version,
                firstCorner,
                secondCorner);
    }

    @Override
    public LatLngBounds[] newArray (final int size) {
        return new LatLngBounds[size];
    }

    public static void writeToParcel (
            final LatLngBounds bounds,
            final Parcel parcel,
            final int flags) {
        // The write order must mirror createFromParcel: a() as an int first, then b, then c.
        parcel.writeInt(bounds.a());
        parcel.writeParcelable(bounds.b,
                flags);
        parcel.writeParcelable(bounds.c,
                flags);
    }
}
