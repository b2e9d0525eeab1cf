/*
 * Holds a medicine detail response whose MedicinesDetail carries display strings, dosing option
 * lists and a list of Units, all able to cross an Android Parcel. Dosing frequencies arrive as a
 * code-to-name map. Calling updateUseRate turns that map into codes sorted by numeric value, names
 * at matching indexes and a name-to-code map, which getUseRateCode then reads. Only the two
 * derived lists are written to a Parcel, so a copy read from one has neither map.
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

public class SearchMedicinesDetailBResult extends YLResult {

    private MedicinesDetail data;
    /**
     * Name whose code getUseRateCode falls back to when the given name has no code of its own.
     */
    public static final String sCustomItemText = "手动添加";

    public MedicinesDetail getMedicinesDetail() {
        return data;
    }

    /**
     * An id and name pair, written to and read from a Parcel in that order.
     */
    public static class Units implements Parcelable {
        
        private String id;

        private String name;

        public Units(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        /**
         * Used by createTypedArrayList in MedicinesDetail to rebuild each Units entry.
         */
        public static final Creator<Units> CREATOR = new Creator<Units>() {
            @Override
            public Units createFromParcel(Parcel in) {
                return new Units(in);
            }

            @Override
            public Units[] newArray(int size) {
                return new Units[size];
            }
        };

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

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
        }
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
         * Built only by updateUseRate; it is null until then and is never restored from a Parcel.
         */
        private Map<String, String> use_rate_; // name -> code
        private String use_day;
        private List<String> use_unit;
        private List<String> use_way;
        private List<Units> medicinesUnits;

        /**
         * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
         * misaligns every later field. use_rate and use_rate_ are not read, so on such a copy
         * getUseRateCode returns "" and updateUseRate returns at once.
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
            medicinesUnits = in.createTypedArrayList(Units.CREATOR);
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

        public List<Units> getMedicinesUnits() {
            return medicinesUnits;
        }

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
         * Names at the same indexes as the codes from getUseRateKey; null until updateUseRate runs
         * or a Parcel supplies them.
         */
        public List<String> getUseRate() {
            return use_rate_value;
        }

        public List<String> getUseRateKey() {
            return use_rate_key;
        }

        /**
         * Returns "" when the map is unbuilt or name is empty. An unknown name, or one mapped to
         * an empty code, yields the code stored under sCustomItemText, and "" if that entry is
         * missing too.
         */
        public String getUseRateCode(String name) {
            if (use_rate_ == null || TextUtils.isEmpty(name)) return "";

            String code = use_rate_.get(name);
            if (TextUtils.isEmpty(code)) code = use_rate_.get(sCustomItemText);
            return TextUtils.isEmpty(code) ? "" : code;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Does nothing when use_rate is null; otherwise it replaces all three derived fields.
         * Example: {"10":a, "1":b, "3":c} sorts to keys 1, 3, 10 (string order would give 1, 10,
         * 3), values b, c, a, and reverse map b to 1, c to 3, a to 10.
         */
        public void updateUseRate() {
            if (use_rate == null) return;

            use_rate_key = new ArrayList<>();
            use_rate_value = new ArrayList<>();
            use_rate_key.addAll(use_rate.keySet());
            Collections.sort(use_rate_key, new Comparator<String>() {
                @Override
                public int compare(String key1, String key2) {
                    // A key that is not an integer counts as 0 and sorts with any "0" key;
                    // Collections.sort is stable, so tied keys keep the keySet iteration order.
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
                // If two codes share a name, put overwrites, so the code sorting last is the one
                // getUseRateCode returns.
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
            parcel.writeTypedList(medicinesUnits);
        }
    }
}
