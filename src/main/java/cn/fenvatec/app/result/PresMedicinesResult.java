/*
 * Carries a list of prescribed medicine entries and makes each entry a Parcelable. An entry comes
 * from outside or from useBundle, which copies keyed strings out of a Bundle and keeps the Bundle
 * itself as extra; useBundle leaves drugId alone, so setDrugId fills it. writeToParcel writes
 * sixteen strings and then the Bundle, and the Parcel constructor reads them in that order.
 */
package cn.fenvatec.app.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresMedicinesResult extends YLResult {

	private Data data;

	public List<Medicines> getMedicines() {
		// Returns null rather than an empty list when data or its presDrugList is missing.
		return data == null ? null : data.presDrugList;
	}

	public static class Data {

		/**
		 * medicine_id 药品ID<br/>
		 * medicine_name 药品名称<br/>
		 * medicine_generic_name 药品通用名<br/>
		 * medicine_package_spec 药品规格<br/>
		 * medicine_unit 药品数量单位<br/>
		 * single_dose 单次用量<br/>
		 * single_dose_unit 单次用量单位<br/>
		 * dosing_frequency 用药频次<br/>
		 * dosing_frequency_code 用药频次编码<br/>
		 * medicine_days 用药天数<br/>
		 * dose_number 用药次数（开出量）<br/>
		 * supplement 补充说明/备注
		 */
		private List<Medicines> presDrugList;

		private Data() {
		}

	}

	public static class Medicines implements Parcelable {

		/**
		 * Defaults of "" mean a fresh entry's getters return "" instead of null until a field is
		 * assigned.
		 */
		private String id = "";

		private String medicine_id = "";

		private String drugId = "";

		private String medicine_name = "";

		private String medicine_generic_name = "";

		private String medicine_package_spec = "";

		private String medicine_unit = "";

		private String medicine_use_unit = "";

		private String single_dose = "";

		private String single_dose_unit = "";

		private String dosing_frequency = "";

		private String dosing_frequency_code = "";

		private String dosing_way = "";

		private String medicine_days = "";

		private String dose_number = "";
		private String supplement = "";

		/**
		 * Not part of Java serialization because it is transient; the Parcel path still carries
		 * it.
		 */
		private transient Bundle extra;

		public String getDoseNumber() {
			return dose_number;
		}

		public String getDosingFrequency() {
			return dosing_frequency;
		}

		public String getDosingFrequencyCode() {
			return dosing_frequency_code;
		}

		public String getDosingWay() {
			return dosing_way;
		}

		public String getDrugId() {
			return drugId;
		}

		public Bundle getExtra() {
			return extra;
		}

		public String getId() {
			// Prefers id and uses medicine_id only when id is null or empty; for example id "7"
			// with medicine_id "42" gives "7", and id "" gives "42".
			return TextUtils.isEmpty(id) ? medicine_id : id;
		}

		public String getMedicineDays() {
			return medicine_days;
		}

		public String getMedicineGenericName() {
			return medicine_generic_name;
		}

		public String getMedicineName() {
			return medicine_name;
		}

		public String getMedicinePackageSpec() {
			return medicine_package_spec;
		}

		public String getMedicineUnit() {
			return medicine_unit;
		}

		public String getMedicineUseUnit() {
			return medicine_use_unit;
		}

		public String getSingleDose() {
			return single_dose;
		}

		public String getSingleDoseUnit() {
			return single_dose_unit;
		}

		public  String getSupplement() {
			return supplement;
		}

		public void setDrugId(String drugId) {
			this.drugId = drugId;
		}

		/**
		 * drugId is the only field this method leaves untouched.
		 */
		public void useBundle(Bundle bundle) {
			// Nothing changes when the bundle is null.
			if (null != bundle) {
				// Stores the caller's Bundle reference, so later edits to that Bundle are visible
				// through getExtra.
				extra = bundle;
				// id and medicine_id are both read from "MedicinesId", which keeps getId
				// consistent. Keys missing from the bundle reset their fields to "" rather than
				// keeping the old values.
				id = bundle.getString("MedicinesId", "");
				medicine_id = bundle.getString("MedicinesId", "");
				medicine_name = bundle.getString("MedicinesName", "");
				medicine_generic_name = bundle.getString("MedicinesGenericName", "");
				medicine_package_spec = bundle.getString("MedicinesAckageSpec", "");
				medicine_unit = bundle.getString("MedicinesUnit", "");
				medicine_use_unit = bundle.getString("MedicinesUseUnit", "");
				single_dose = bundle.getString("SingleDose", "");
				single_dose_unit = bundle.getString("SingleDoseUnit", "");
				dosing_frequency = bundle.getString("DosingFrequency", "");
				dosing_frequency_code = bundle.getString("DosingFrequencyCode", "");
				dosing_way = bundle.getString("DosingWay", "");
				medicine_days = bundle.getString("MedicinesDays", "");
				dose_number = bundle.getString("DoseNumber", "");
				supplement = bundle.getString("Supplement", "");
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order is the Parcel layout read back by the Parcel constructor; a new field
			// must be added at the same position in both.
			dest.writeString(this.id);
			dest.writeString(this.medicine_id);
			dest.writeString(this.drugId);
			dest.writeString(this.medicine_name);
			dest.writeString(this.medicine_generic_name);
			dest.writeString(this.medicine_package_spec);
			dest.writeString(this.medicine_unit);
			dest.writeString(this.medicine_use_unit);
			dest.writeString(this.single_dose);
			dest.writeString(this.single_dose_unit);
			dest.writeString(this.dosing_frequency);
			dest.writeString(this.dosing_frequency_code);
			dest.writeString(this.dosing_way);
			dest.writeString(this.medicine_days);
			dest.writeString(this.dose_number);
			dest.writeString(this.supplement);
			dest.writeBundle(extra);
		}

		/**
		 * Leaves every string at "" and extra null.
		 */
		public Medicines() {

		}

		public Medicines(Parcel in) {
			this.id = in.readString();
			this.medicine_id = in.readString();
			this.drugId = in.readString();
			this.medicine_name = in.readString();
			this.medicine_generic_name = in.readString();
			this.medicine_package_spec = in.readString();
			this.medicine_unit = in.readString();
			this.medicine_use_unit = in.readString();
			this.single_dose = in.readString();
			this.single_dose_unit = in.readString();
			this.dosing_frequency = in.readString();
			this.dosing_frequency_code = in.readString();
			this.dosing_way = in.readString();
			this.medicine_days = in.readString();
			this.dose_number = in.readString();
			this.supplement = in.readString();
			this.extra = in.readBundle();
		}

		/**
		 * Android uses this static CREATOR field to rebuild Medicines objects and Medicines arrays
		 * from a Parcel.
		 */
		public static final Parcelable.Creator<Medicines> CREATOR = new Parcelable.Creator<Medicines>() {
			@Override
			public Medicines createFromParcel(Parcel source) {
				return new Medicines(source);
			}

			@Override
			public Medicines[] newArray(int size) {
				return new Medicines[size];
			}
		};
	}

}
