/*
 * Rebuilds a LatLng from a parcel that holds longitude first and latitude second, and creates
 * empty LatLng arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;

public class LatLngCreator extends Object implements Parcelable.Creator<LatLng> {
    @Override
    public LatLng createFromParcel(Parcel source) {
        double longitude = source.readDouble();
        double latitude = source.readDouble();
        return new LatLng(latitude, longitude);
    }

    @Override
    public LatLng[] newArray(int size) {
        // Every element is null until the caller fills it.
        return new LatLng[size];
    }
}
