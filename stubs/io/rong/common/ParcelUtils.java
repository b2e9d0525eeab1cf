// Stand-in for the io.rong IM SDK (common utilities), which no registry serves: helpers that write and
// read nullable strings and Parcelables to a Parcel, used by the app's message classes.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** Writes a nullable string: a presence flag, then the value. */
    public static void writeToParcel(Parcel out, String value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(value);
        }
    }

    /** Writes a nullable Parcelable: a presence flag, then the object. */
    public static <T extends Parcelable> void writeToParcel(Parcel out, T model) {
        if (model == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeParcelable(model, 0);
        }
    }

    /** Reads a string written by {@link #writeToParcel(Parcel, String)}. */
    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }

    /** Reads a Parcelable written by {@link #writeToParcel(Parcel, Parcelable)}. */
    @SuppressWarnings({"deprecation", "unchecked"})
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != 1) {
            return null;
        }
        Parcelable p = in.readParcelable(cls.getClassLoader());
        return cls.isInstance(p) ? (T) p : null;
    }
}
