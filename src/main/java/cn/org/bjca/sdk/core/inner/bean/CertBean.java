package cn.org.bjca.sdk.core.inner.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 证书详情，交给 CertActivity 展示。
 */
public class CertBean implements Parcelable {

    private String name;
    private String sex;
    private String idTypeDes;
    private String unit;
    private String startTime;
    private String endTime;
    private String caOrgName;
    private String caSealBase64;

    /**
     * A null dataBean leaves every field null rather than failing.
     */
    public CertBean(DataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        name = dataBean.getName();
        sex = dataBean.getSex();
        idTypeDes = dataBean.getIdTypeDes();
        unit = dataBean.getUnit();
        startTime = dataBean.getStartTime();
        endTime = dataBean.getEndTime();
        caOrgName = dataBean.getCaOrgName();
        caSealBase64 = dataBean.getCaSealBase64();
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. A field added to one
     * must be added to the other in the same position.
     */
    protected CertBean(Parcel in) {
        name = in.readString();
        sex = in.readString();
        idTypeDes = in.readString();
        unit = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        caOrgName = in.readString();
        caSealBase64 = in.readString();
    }

    public static final Creator<CertBean> CREATOR = new Creator<CertBean>() {
        @Override
        public CertBean createFromParcel(Parcel in) {
            return new CertBean(in);
        }

        @Override
        public CertBean[] newArray(int size) {
            return new CertBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(idTypeDes);
        dest.writeString(unit);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(caOrgName);
        dest.writeString(caSealBase64);
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIdTypeDes() {
        return idTypeDes;
    }

    public String getUnit() {
        return unit;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCaOrgName() {
        return caOrgName;
    }

    public String getCaSealBase64() {
        return caSealBase64;
    }
}
