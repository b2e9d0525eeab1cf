/*
 * Holds a doctor-certification status response and reads it through null-tolerant getters over one
 * nested State object. Each getter returns a fallback when data is absent: an empty string, 0, or
 * null for lists. The isNeedStep methods test whether the authen list names a given item. The
 * outer result and State are both Parcelable, and each writes its fields in a fixed order that its
 * Parcel constructor reads back, so the write and read sides must change together.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取医生认证状态结果
 */
public class DoctorAuthStateResult extends YLResult implements Parcelable {
    /**
     * Null means there is no payload; every accessor checks it first, and isSuccess treats it as
     * failure.
     */
    private State data;

    public DoctorAuthStateResult() {
    }

    public String getAuthenExtraReason() {
        return data == null ? "" : data.authen_extra_reason;
    }

    public int getAuthenExtraStatus() {
        return data == null ? 0 : data.authen_extra_status;
    }

    public String getAuthenHeadImage() {
        return data == null ? "" : data.authen_head_image;
    }

    public String getAuthenResaon() {
        return data == null ? "" : data.authen_resaon;
    }

    /**
     * List getters return null, not an empty list, when data is absent, and otherwise hand back
     * State's own list, so changes the caller makes show up in this object.
     */
    public List<String> getDoctorProveImages() {
        return data == null ? null : data.doctor_prove_image;
    }

    public String getIdentityImage1() {
        return data == null ? "" : data.identity_image_1;
    }

    public String getIdentityImage2() {
        return data == null ? "" : data.identity_image_2;
    }

    public String getName() {
        return data == null ? "" : data.name;
    }

    /**
     * Returns the windows_type field under another name, or 0 when there is no data.
     */
    public int getNeedStepType() {
        return data == null ? 0 : data.windows_type;
    }

    public String getSourceVoiceLen() {
        return data == null ? "" : data.voice_len;
    }

    public String getSourceVoiceUrl() {
        return data == null ? "" : data.source_voice_url;
    }

    public List<String> getZhichengImages() {
        return data == null ? null : data.zhicheng;
    }

    /**
     * True only when authen has at least one entry, whatever that entry is.
     */
    public boolean hasNeedSupplement() {
        return data != null && data.authen != null && data.authen.size() > 0;
    }

    /**
     * Each isNeedStep check is an exact, case-sensitive match on one authen entry; for example,
     * authen = ["identity_image", "zhicheng"] makes isNeedStepIdentification and isNeedStepTitle
     * true and the other three false.
     */
    public boolean isNeedStepAvatar() {
        return data != null && data.authen != null && data.authen.contains("authen_head_image");
    }

    /**
     * Matches the single entry identity_image, although State keeps that item in two fields,
     * identity_image_1 and identity_image_2.
     */
    public boolean isNeedStepIdentification() {
        return data != null && data.authen != null && data.authen.contains("identity_image");
    }

    public boolean isNeedStepPractice() {
        return data != null && data.authen != null && data.authen.contains("doctor_prove_image");
    }

    public boolean isNeedStepRecord() {
        return data != null && data.authen != null && data.authen.contains("source_voice_url");
    }

    public boolean isNeedStepTitle() {
        return data != null && data.authen != null && data.authen.contains("zhicheng");
    }

    /**
     * Adds a payload requirement to the inherited check, so a response that passes the superclass
     * test but has null data still reports failure.
     */
    @Override
    public boolean isSuccess() {
        return data != null && super.isSuccess();
    }

    /**
     * Compares titleOn with exactly 1; 0, 2 or any other value gives false, as does missing data.
     */
    public boolean needZhicheng() {
        return data != null && data.titleOn == 1;
    }

    /**
     * Within this class, only the Parcel constructor assigns these fields, and the outer getters
     * read them directly.
     */
    public static class State implements Parcelable {
        private int authen_extra_status;
        private String authen_extra_reason;

        /**
         * (authen_head_image：头像, identity_image：证件, doctor_prove_image：执业, zhicheng：职称)
         */
        private List<String> authen;
        private String authen_resaon;
        private String authen_head_image;
        private String identity_image_1;
        private String identity_image_2;
        private List<String> doctor_prove_image;
        private List<String> zhicheng;
        private String source_voice_url;
        private String voice_len;
        private int titleOn;
        private int windows_type;
        private String name;

        public static final Parcelable.Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State[] newArray(int size) {
                return new State[size];
            }

            @Override
            public State createFromParcel(Parcel parcel) {
                return new State(parcel);
            }
        };

        public State() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This field order is the parcel layout: authen_resaon comes first and authen last, and
         * State(Parcel) mirrors it exactly; adding or reordering a write without the matching read
         * shifts every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(authen_resaon);
            dest.writeString(authen_head_image);
            dest.writeString(identity_image_1);
            dest.writeString(identity_image_2);
            dest.writeStringList(doctor_prove_image);
            dest.writeStringList(zhicheng);
            dest.writeString(source_voice_url);
            dest.writeString(voice_len);
            dest.writeInt(titleOn);
            dest.writeString(name);
            dest.writeInt(windows_type);
            dest.writeInt(authen_extra_status);
            dest.writeString(authen_extra_reason);
            dest.writeStringList(authen);
        }

        public State(Parcel parcel) {
            authen_resaon = parcel.readString();
            authen_head_image = parcel.readString();
            identity_image_1 = parcel.readString();
            identity_image_2 = parcel.readString();
            // createStringArrayList returns null when null was written, so these two lists can
            // still be null after a round trip.
            doctor_prove_image = parcel.createStringArrayList();
            zhicheng = parcel.createStringArrayList();
            source_voice_url = parcel.readString();
            voice_len = parcel.readString();
            titleOn = parcel.readInt();
            name = parcel.readString();
            windows_type = parcel.readInt();
            authen_extra_status = parcel.readInt();
            authen_extra_reason = parcel.readString();
            // authen is filled into a fresh list, so after unparceling it is never null, only
            // possibly empty, and hasNeedSupplement then reports false.
            authen = new ArrayList<>();
            parcel.readStringList(authen);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the inherited code and msg before the payload; the Parcel constructor reads the same
     * three values in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeParcelable(data, flags);
    }

    public DoctorAuthStateResult(Parcel parcel) {
        this.code = parcel.readInt();
        this.msg = parcel.readString();
        // The State class loader lets readParcelable find State.CREATOR; a payload written as null
        // reads back as null.
        this.data = parcel.readParcelable(DoctorAuthStateResult.State.class.getClassLoader());
    }

    public static final Creator<DoctorAuthStateResult> CREATOR = new Creator<DoctorAuthStateResult>() {
        @Override
        public DoctorAuthStateResult[] newArray(int size) {
            return new DoctorAuthStateResult[size];
        }

        @Override
        public DoctorAuthStateResult createFromParcel(Parcel parcel) {
            return new DoctorAuthStateResult(parcel);
        }
    };
}
