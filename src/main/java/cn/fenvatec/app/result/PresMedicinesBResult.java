/*
 * Carries a list of medicine entries, including herbal fields, and makes each entry a Parcelable
 * so it can move between Android components. An entry is filled either from outside or through
 * useBundle, which copies a fixed set of keyed strings and keeps the Bundle as extra; setDrugId
 * sets drugId separately. writeToParcel writes twenty-two strings and then the Bundle, and the
 * Parcel constructor reads them back in the same order, so the two must change together.
 */
package cn.fenvatec.app.result;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresMedicinesBResult extends YLResult {

	private Data data;

	public List<Medicines> getMedicines() {
		// Reads the list held in Data's own data field; returns null when either level is missing.
		return data == null ? null : data.data;
	}

	public static class Data {

		/**
		 * herbal_name 中草药名称<br/>
		 */
		private List<Medicines> data;

		private Data() {
		}

	}

	public static class Medicines implements Parcelable {

		/**
		 * Every string starts as "", so getters on a new entry return "" rather than null until a
		 * field is assigned otherwise.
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

		private String pres_id = "";

		private String herbal_name = "";

		private String chinese_medicine_id = "";

		private String use_medicine_value = "";

		private String use_medicine_units = "";

		private String remarks = "";

		/**
		 * transient keeps this field out of Java serialization, but writeToParcel still carries it
		 * with writeBundle.
		 */
		private transient Bundle extra;

		public String getChinese_medicine_id() {
			return chinese_medicine_id;
		}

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

		public String getHerbal_name() {
			return herbal_name;
		}

		public String getId() {
			// Falls back to medicine_id when id is null or empty: id "" with medicine_id "42"
			// returns "42".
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

		public String getPres_id() {
			return pres_id;
		}
		public String getRemarks() {
			return remarks;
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

		public String getUse_medicine_units() {
			return use_medicine_units;
		}

		public String getUse_medicine_value() {
			return use_medicine_value;
		}

		public void setDrugId(String drugId) {
			// useBundle never sets drugId, so a caller fills it through this setter.
			this.drugId = drugId;
		}

		/**
		 * drugId, pres_id, herbal_name, chinese_medicine_id, use_medicine_value,
		 * use_medicine_units and remarks keep their earlier values. Any listed key that is absent
		 * from the bundle overwrites its field with "".
		 */
		public void useBundle(Bundle bundle) {
			// A null bundle leaves every field unchanged.
			if (null != bundle) {
				extra = bundle;
				// Both id and medicine_id come from "MedicinesId", so getId gives the same value
				// either way. The Bundle is kept by reference, so later changes to it show through
				// getExtra.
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
			// This order defines the Parcel layout. It differs from PresMedicinesResult.Medicines,
			// which writes only sixteen strings, so the two layouts cannot be swapped in a Parcel.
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
			dest.writeString(this.pres_id);
			dest.writeString(this.herbal_name);
			dest.writeString(this.chinese_medicine_id);
			dest.writeString(this.use_medicine_value);
			dest.writeString(this.use_medicine_units);
			dest.writeString(this.remarks);
			dest.writeBundle(extra);
		}

		public Medicines() {

		}

		/**
		 * Reads fields in exactly the writeToParcel order; a mismatch shifts every later value.
		 */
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
			this.pres_id = in.readString();
			this.herbal_name = in.readString();
			this.chinese_medicine_id = in.readString();
			this.use_medicine_value = in.readString();
			this.use_medicine_units = in.readString();
			this.remarks = in.readString();
			this.extra = in.readBundle();
		}

		/**
		 * Android finds this static field by the name CREATOR to rebuild Medicines from a Parcel.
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
