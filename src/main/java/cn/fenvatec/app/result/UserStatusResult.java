/*
 * Wraps an optional UserStatusInfo payload; when it is missing, both int getters return 0 and the
 * JSON getter returns {}, otherwise the payload is serialized with Gson.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;

public class UserStatusResult extends YLResult {

    private UserInfoResult.UserStatusInfo data;

    public int getUserStatus() {
        return data == null ? 0 : data.getUserStatus();
    }

    public int getAuthenStatus() {
        return data == null ? 0 : data.getAuthenStatus();
    }

    public String getUserStatusJsonString() {
        return null != data ? new Gson().toJson(data) : "{}";
    }
}
