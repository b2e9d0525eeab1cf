/*
 * Holds a medicine detail response whose MedicinesDetail carries display strings and dosing option
 * lists and can cross an Android Parcel. Frequencies arrive as a code-to-name map, and calling
 * updateUseRate turns it into codes sorted by numeric value, names at matching indexes, and a
 * name-to-code map that getUseRateCode reads. A Parcel carries only the two lists, so a copy read
 * from one has neither map.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMedicinesDetailResult extends YLResult {

    private MedicinesDetail data;
    public static final String sCustomItemText = "手动添加";

    public MedicinesDetail getMedicinesDetail() {
        return data;
    }

    public static class MedicinesDetail implements Parcelable {

        private String id;
        private String small_img;
        private String name;
        private String package_spec;
        private String company_name;
        private String unit;
        private Map<String, String> use_rate; // code -> name
        private List<String> use_rate_key; // codes, sorted ascending
        private List<String> use_rate_value; // names, in the order of use_rate_key
        /**
         * Filled only by updateUseRate and not carried through a Parcel; getUseRateCode returns ""
         * while it is null.
         */
        private Map<String, String> use_rate_; // name -> code
        private String use_day;
        private List<String> use_unit;
        private List<String> use_way;

        public MedicinesDetail() {}

        public String getId() {
            return id;
        }

        public String getSmallImg() {
            return small_img;
        }

        public String getName() {
            return name;
        }

        public String getPackageSpec() {
            return package_spec;
        }

        public String getCompanyName() {
            return company_name;
        }

        public String getUnit() {
            return unit;
        }

        public String getUseDay() {
            return use_day;
        }

        public List<String> getUseUnit() {
            return use_unit;
        }

        public List<String> getUseWay() {
            return use_way;
        }

        /**
         * Returns the names list itself, index-aligned with getUseRateKey.
         */
        public List<String> getUseRate() {
            return use_rate_value;
        }

        public List<String> getUseRateKey() {
            return use_rate_key;
        }

        /**
         * An empty name or an unbuilt map gives "". A name with no code, or an empty one, falls
         * back to the code stored under sCustomItemText, else "".
         */
        public String getUseRateCode(String name) {
            if (use_rate_ == null || TextUtils.isEmpty(name)) return "";

            String code = use_rate_.get(name);
            if (TextUtils.isEmpty(code)) code = use_rate_.get(sCustomItemText);
            return TextUtils.isEmpty(code) ? "" : code;
        }

        /**
         * Leaves all fields as they were when use_rate is null. Example: keys "2", "12", "7" sort
         * to 2, 7, 12, where string order would put 12 first, and the names are then appended in
         * that order.
         */
        public void updateUseRate() {
            if (use_rate == null) return;

            use_rate_key = new ArrayList<>();
            use_rate_value = new ArrayList<>();
            use_rate_key.addAll(use_rate.keySet());
            Collections.sort(use_rate_key, new Comparator<String>() {
                @Override
                public int compare(String key1, String key2) {
                    // Unparsable keys count as 0 and so sort among any "0" keys; Collections.sort
                    // is stable, so ties keep keySet order.
                    int ikey1 = 0, ikey2 = 0;
                    try {
                        ikey1 = Integer.parseInt(key1);
                    }
                    catch (Exception e) {}
                    try {
                        ikey2 = Integer.parseInt(key2);
                    }
                    catch (Exception e) {}

                    return ikey1 - ikey2;
                }
            });

            use_rate_ = new HashMap<>();

            String name;
            for (String code : use_rate_key) {
                name = use_rate.get(code);
                use_rate_value.add(name);
                // A repeated name keeps the code that sorts last.
                use_rate_.put(name, code);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(small_img);
            parcel.writeString(name);
            parcel.writeString(package_spec);
            parcel.writeString(company_name);
            parcel.writeString(unit);
            parcel.writeString(use_day);
            parcel.writeStringList(use_unit);
            parcel.writeStringList(use_rate_key);
            parcel.writeStringList(use_rate_value);
            parcel.writeStringList(use_way);
        }

        /**
         * Leaves use_rate and use_rate_ null, so updateUseRate does nothing on this copy.
         */
        public MedicinesDetail(Parcel in) {
            id = in.readString();
            small_img = in.readString();
            name = in.readString();
            package_spec = in.readString();
            company_name = in.readString();
            unit = in.readString();
            use_day = in.readString();
            use_unit = in.createStringArrayList();
            use_rate_key = in.createStringArrayList();
            use_rate_value = in.createStringArrayList();
            use_way = in.createStringArrayList();
        }

        public static final Creator<MedicinesDetail> CREATOR = new Creator<MedicinesDetail>() {
            @Override
            public MedicinesDetail createFromParcel(Parcel in) {
                return new MedicinesDetail(in);
            }

            @Override
            public MedicinesDetail[] newArray(int size) {
                return new MedicinesDetail[size];
            }
        };
    }
}
