/*
 * Unwraps a nested Data object into diagnoses, medicines typed as PresMedicinesResult.Medicines,
 * and patient details; each getter returns null when data is absent.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class PresInfoResult extends YLResult {

	private Data data;

	public List<Diagnosis> getDiagnosis() {
		return data == null ? null : data.diseaseDiagList;
	}

	public List<PresMedicinesResult.Medicines> getMedicines() {
		return data == null ? null : data.presDrugList;
	}

	public PresPatientResult.PresPatient getPresPatient() {
		return data == null ? null : data.moreInfo;
	}

	public static class Data {

		/**
		 * 诊断数据列表
		 */
		private List<Diagnosis> diseaseDiagList;

		/**
		 * 用药数据列表
		 */
		private List<PresMedicinesResult.Medicines> presDrugList;

		/**
		 * 患者信息
		 */
		private PresPatientResult.PresPatient moreInfo;

		private Data() {
		}

	}

	public static class Diagnosis {

		/**
		 * Stored under id here, not diagId as in the other Diagnosis classes; getDiagId reads this
		 * field.
		 */
		private String id;

		private String content;

		public String getContent() {
			return content;
		}

		public String getDiagId() {
			return id;
		}

	}

}
