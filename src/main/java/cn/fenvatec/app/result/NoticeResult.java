/*
 * Exposes a list of notices from a private field that has no setter, so the list and each Notice
 * are filled reflectively; the getters map snake_case fields to camel-case names.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class NoticeResult extends YLResult {
	
	private List<Notice> data;
	
	/**
	 * Returns null, not an empty list, when data was never filled.
	 */
	public List<Notice> getNotices() {
		return data;
	}
	
	public static class Notice {
		private String create_time;
		private int id;
		private String title;
		private int type;
		private String update_time;
		private String url;
		
		public String getCreateTime() {
			return create_time;
		}
		
		public int getId() {
			return id;
		}
		
		public String getTitle() {
			return title;
		}
		public int getType() {
			return type;
		}
		
		public String getUpdateTime() {
			return update_time;
		}
		
		public String getUrl() {
			return url;
		}
		
	}

}
