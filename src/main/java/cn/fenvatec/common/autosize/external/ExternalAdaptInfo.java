/*
 * Holds one external adaptation setting: whether scaling follows the width, and the design size in
 * dp. It travels through an Android Parcel. writeToParcel writes the boolean as one byte and then
 * the float, and the Parcel constructor reads them back in that same order, so the two must change
 * together. CREATOR lets the framework rebuild single instances and arrays.
 */
package cn.fenvatec.common.autosize.external;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ================================================
 * 外部适配方案所对应的适配信息
 * ================================================
 */
public class ExternalAdaptInfo implements Parcelable {

    public boolean isBaseOnWidth;//是否按照宽度进行等比例适配
    public float sizeInDp;//外部适配方案设计图的总 dp

    public ExternalAdaptInfo(Parcel in) {
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        isBaseOnWidth = in.readByte() != 0;
        sizeInDp = in.readFloat();
    }

    public static final Creator<ExternalAdaptInfo> CREATOR = new Creator<ExternalAdaptInfo>() {
        @Override
        public ExternalAdaptInfo createFromParcel(Parcel in) {
            return new ExternalAdaptInfo(in);
        }

        @Override
        public ExternalAdaptInfo[] newArray(int size) {
            return new ExternalAdaptInfo[size];
        }
    };

    public float getSizeInDp() {
        return sizeInDp;
    }

    public boolean isBaseOnWidth() {
        return isBaseOnWidth;
    }

    @Override
    public String toString() {
        return "ExternalAdaptInfo{" +
                "isBaseOnWidth=" + isBaseOnWidth +
                ", sizeInDp=" + sizeInDp +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isBaseOnWidth ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.sizeInDp);
    }

}
