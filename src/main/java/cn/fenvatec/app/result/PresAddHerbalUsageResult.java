/*
 * Exposes drugId from the nested data object, or "" when data is null; a null drugId passes
 * through unchanged.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PresAddHerbalUsageResult extends YLResult {

	private Data data;

	public String getDrugId() {
		return data == null ? "" : data.drugId;
	}

	public static class Data {

		private String drugId;

		private Data() {
		}

	}

}
