/*
 * Unwraps a nested Data object into diagnosis entries, patient details and a prescription type.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresDiagnosisResult extends YLResult {

	private Data data;

	/**
	 * Returns null rather than an empty list when data is absent, so callers must check for it.
	 */
	public List<Diagnosis> getDiagnosis() {
		return data == null ? null : data.diseaseDiagList;
	}

	public PresPatientResult.PresPatient getPresPatient() {
		return data == null ? null : data.moreInfo;
	}

	public String getPresType() {
		// Defaults to "0" when data is missing or pres_type is null or empty.
		return data == null || TextUtils.isEmpty(data.pres_type) ? "0"
				: data.pres_type;
	}

	public static class Data {

		private String pres_type;

		/**
		 * 诊断数据列表
		 */
		private List<Diagnosis> diseaseDiagList;

		/**
		 * 患者信息
		 */
		private PresPatientResult.PresPatient moreInfo;

		private Data() {
		}

	}

	public static class Diagnosis {

		private String diagId;

		private String content;

		public String getContent() {
			return content;
		}

		public String getDiagId() {
			return diagId;
		}

	}

}
