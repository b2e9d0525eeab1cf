/*
 * Writes a visible map region to a parcel and rebuilds it, serving as the Parcelable creator for
 * that type. writeRegion writes an int and then five parcelables. readRegion reads them back in
 * the same order, taking the first four as corner points and the fifth as bounds.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.VisibleRegion;

public class VisibleRegionCreator implements Parcelable.Creator {
   public static void writeRegion(VisibleRegion visibleRegion, Parcel parcel, int flags) {
      // The int comes from a() and is read back as the version code, so it must be written first.
      int i = visibleRegion.a();
      parcel.writeInt(i);
      parcel.writeParcelable(visibleRegion.b, flags);
      parcel.writeParcelable(visibleRegion.c, flags);
      parcel.writeParcelable(visibleRegion.d, flags);
      parcel.writeParcelable(visibleRegion.e, flags);
      parcel.writeParcelable(visibleRegion.f, flags);
   }

   public VisibleRegion readRegion(Parcel parcel) {
      int versionCode = parcel.readInt();
      // Values read before a bad parcelable keep their value, the rest stay null.
      LatLng firstCorner = null;
      LatLng secondCorner = null;
      LatLng thirdCorner = null;
      LatLng fourthCorner = null;
      LatLngBounds bounds = null;
      try {
         firstCorner = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
         secondCorner = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
         thirdCorner = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
         fourthCorner = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
         bounds = (LatLngBounds)parcel.readParcelable(LatLngBounds.class.getClassLoader());
      } catch (BadParcelableException e) {
         com.amap.api.mapcore2d.v.j(e, "VisibleRegionCreator", "createFromParcel");
      }

      return new VisibleRegion(versionCode, firstCorner, secondCorner, thirdCorner, fourthCorner, bounds);
   }

   /**
    * A typed array factory that backs newArray.
    */
   public VisibleRegion[] newRegionArray(int size) {
      return new VisibleRegion[size];
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return readRegion(parcel);
   }

   @Override
   public Object[] newArray(int size) {
      return newRegionArray(size);
   }
}
