/*
 * Exposes details of a started live session from Data.live_info. Each getter returns a default
 * when data or live_info is null: empty strings for text, 0 for the start time, and "1" for both
 * count and state.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class LiveStartResult extends YLResult {
	private Data data;

	public LiveStartResult() {
	}

	/**
	 * The "1" default applies only when the payload or live_info is missing; a present live_info
	 * with a null curent_count returns null.
	 */
	public String getCount() {
		return data == null || data.live_info == null ? "1" : data.live_info.curent_count;
	}

	public String getPublishUrl() {
		return data == null || data.live_info == null ? "" : data.live_info.publish_path;
	}

	public String getRoomId() {
		return data == null || data.live_info == null ? "" : data.live_info.room_num;
	}

	public String getRoomName() {
		return data == null || data.live_info == null ? "" : data.live_info.live_name;
	}

	public long getStartTime() {
		return data == null || data.live_info == null ? 0 : data.live_info.start_time;
	}

	public String getState() {
		return data == null || data.live_info == null ? "1" : data.live_info.status;
	}

	public String getStreamName() {
		return data == null || data.live_info == null ? "" : data.live_info.stream_name;
	}

	public static class Data {
		private LiveInfo live_info;

		private Data() {
		}
	}

	public static class LiveInfo {
		private String live_name;
		private String publish_path;
		private String curent_count;
		private String room_num;
		private String status;
		private String stream_name;
		private long start_time;

		private LiveInfo() {
		}
	}
}
