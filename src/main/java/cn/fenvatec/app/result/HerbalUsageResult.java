/*
 * Carries a medicine list, three id/name option lists and one usage record, all nested in Data.
 * Getters return null when Data is absent; otherwise they return Data's own lists and record, not
 * copies. IdName and UsageInfo are Parcelable, and each must keep its writeToParcel order
 * identical to its Parcel constructor order. Data itself is not Parcelable.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;

public class HerbalUsageResult extends YLResult {
    /**
     * Null when the response has no payload; each getter then returns null rather than an empty
     * list.
     */
    private Data data;

    public HerbalUsageResult() {

    }

    public ArrayList<IdName> getFrequency() {
        return data == null ? null : data.frequency;
    }

    /**
     * The name differs from the field: getMedicines returns dosageList.
     */
    public ArrayList<PresMedicinesBResult.Medicines> getMedicines() {
        return data == null ? null : data.dosageList;
    }

    public ArrayList<IdName> getMedicinesUnits() {
        return data == null ? null : data.medicinesUnits;
    }

    public ArrayList<IdName> getMedicinesUsage() {
        return data == null ? null : data.medicinesUsage;
    }

    public UsageInfo getUsageInfo() {
        return data == null ? null : data.usageInfo;
    }

    /**
     * Id/name pair parceled id first, then name, in both directions.
     */
    public static class IdName implements Parcelable {
        private String name;
        private String id;

        public IdName(Parcel parcel) {
            this.id = parcel.readString();
            this.name = parcel.readString();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<IdName> CREATOR = new Parcelable.Creator<IdName>() {
            @Override
            public IdName createFromParcel(Parcel source) {
                return new IdName(source);
            }

            @Override
            public IdName[] newArray(int size) {
                return new IdName[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }
    }

    /**
     * Not Parcelable, so only its Parcelable members can travel through a Parcel; its private
     * constructor prevents construction outside HerbalUsageResult.
     */
    public static class Data {
        private ArrayList<PresMedicinesBResult.Medicines> dosageList;
        private ArrayList<IdName> frequency;
        private ArrayList<IdName> medicinesUnits;
        private ArrayList<IdName> medicinesUsage;
        public UsageInfo usageInfo;

        private Data() {
        }
    }

    /**
     * All ten fields are public strings, use_days included, and they are parceled in declaration
     * order.
     */
    public static class UsageInfo implements Parcelable {
        public String id;
        public String pres_id;
        public String once_use_medicine;
        public String once_use_units;
        public String use_frequency;
        public String use_method;
        public String herbal_medicine;
        public String use_days;
        public String is_use_boi;
        public String remarks;

        /**
         * Reads fields in declaration order, id through remarks; writeToParcel must write in the
         * same sequence, or every later value lands in the wrong field.
         */
        public UsageInfo(Parcel parcel){
            this.id = parcel.readString();
            this.pres_id = parcel.readString();
            this.once_use_medicine = parcel.readString();
            this.once_use_units = parcel.readString();
            this.use_frequency = parcel.readString();
            this.use_method = parcel.readString();
            this.herbal_medicine = parcel.readString();
            this.use_days = parcel.readString();
            this.is_use_boi = parcel.readString();
            this.remarks = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UsageInfo> CREATOR = new Parcelable.Creator<UsageInfo>() {
            @Override
            public UsageInfo createFromParcel(Parcel source) {
                return new UsageInfo(source);
            }

            @Override
            public UsageInfo[] newArray(int size) {
                return new UsageInfo[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(pres_id);
            dest.writeString(once_use_medicine);
            dest.writeString(once_use_units);
            dest.writeString(use_frequency);
            dest.writeString(use_method);
            dest.writeString(herbal_medicine);
            dest.writeString(use_days);
            dest.writeString(is_use_boi);
            dest.writeString(remarks);
        }
    }
}
