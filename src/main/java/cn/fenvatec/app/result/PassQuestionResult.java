/*
 * Exposes three string values from a private Data object and returns an empty string when no data
 * was filled.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PassQuestionResult extends YLResult {

	private Data data;

	public String getId() {
		// Returns an empty string only when data is null; if data exists but id is null, it
		// returns null.
		return data == null ? "" : data.id;
	}

	public String getSeekCount() {
		return data == null ? "" : data.seek_count;
	}

	public String getTitle() {
		return data == null ? "" : data.title;
	}

	public static class Data {
		private String id, title, seek_count;

		private Data() {}
	}
}
