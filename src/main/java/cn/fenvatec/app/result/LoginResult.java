/*
 * Holds a login response's token and uid, returning empty strings when there is no payload, and
 * can reshape that payload into a UserAuthInfo with Gson.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class LoginResult extends YLResult {

	public LoginResult() {

	}

	public String getToken() {
		return this.data == null ? "" : this.data.getToken();
	}

	public String getUid() {
		return this.data == null ? "" : this.data.getUid();
	}

	public static class Login {
		private String token;
		private String uid;

		public Login() {

		}

		public String getToken() {
			return this.token;
		}

		public String getUid() {
			return this.uid;
		}
	}

	private Login data;

	/**
	 * Serializes the Login payload to JSON and parses it back as UserAuthInfo, so only fields
	 * whose JSON names match token or uid receive values. Null data parses "{}", giving an
	 * instance with default fields, and a JsonSyntaxException yields null.
	 */
	public UserInfoResult.UserAuthInfo getUserAuthInfo() {
		UserInfoResult.UserAuthInfo userAuthInfo;
		try {
			Gson gson = new Gson();
			String json = this.data == null ? "{}" : gson.toJson(this.data);
			userAuthInfo = gson.fromJson(json, UserInfoResult.UserAuthInfo.class);
		} catch (JsonSyntaxException e) {
			userAuthInfo = null;
		}
		return userAuthInfo;
	}
}
