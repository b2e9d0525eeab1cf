/*
 * Reports three notification switches, each true only when data exists and its field is exactly
 * the string "1".
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class NotificationSettingResult extends YLResult {

	private Data data;

	public boolean isClientOpen() {
		// Null data or a null app gives false, and so do values such as "01" or "true".
		return data != null && "1".equals(data.app);
	}

	public boolean isSMSOpen() {
		return data != null && "1".equals(data.mobile);
	}

	public boolean isWXOpen() {
		return data != null && "1".equals(data.wx);
	}

	public static class Data {
		private String wx, mobile, app;

		private Data() {}
	}
}
