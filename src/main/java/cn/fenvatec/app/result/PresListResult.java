/*
 * Holds a list of Prescription records, each with identifiers, name, age and sex, status text,
 * zhenduan and one yaopin Medicines item. getPrescriptions returns that list as stored, which is
 * null if it was never set.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresListResult extends YLResult {

	private List<Prescription> data;

	public List<Prescription> getPrescriptions() {
		return data;
	}

	public static class Prescription {

		private String id;

		private String order_id;

		private String cuid;

		private String name;

		private String status_str;

		private String detail_url;

		private int sex;

		private String yl_pharmacist_status;

		private String generate_time;

		private String age;

		private String zhenduan;

		/**
		 * A single Medicines object, not a list, so each record holds at most one medicine name
		 * and package spec.
		 */
		private Medicines yaopin;

		private String patient_id;

		public String getAge() {
			return age;
		}

		public String getCuid() {
			return cuid;
		}

		public String getDetailUrl() {
			return detail_url;
		}

		/**
		 * Only 1 maps to "男"; 0, 2 or any other value maps to "女".
		 */
		public String getGender() {
			return sex == 1 ? "男" : "女";
		}

		public String getGenerateTime() {
			return generate_time;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getOrderId() {
			return order_id;
		}

		public String getPatientId() {
			return patient_id;
		}

		public String getStatus() {
			return status_str;
		}

		public Medicines getYaopin() {
			return yaopin;
		}

		public String getYlPharmacistStatus() {
			return yl_pharmacist_status;
		}

		public String getZhenduan() {
			return zhenduan;
		}

	}

	public static class Medicines {

		private String medicine_name;

		private String medicine_package_spec;

		public String getMedicinePackageSpec() {
			return medicine_package_spec;
		}

		public String getName() {
			return medicine_name;
		}

	}

}
