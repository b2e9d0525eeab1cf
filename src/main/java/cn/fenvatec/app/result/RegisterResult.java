/*
 * Reads the registration response, exposing the token, the uid and the invitation id with empty or
 * zero fallbacks. It can also re-map the same payload into a UserInfoResult.UserAuthInfo.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 注册
 */
public class RegisterResult extends YLResult {

    private Register data;

    public String getToken() {
        return data == null ? "" : data.token;
    }

    public String getUid() {
        return data == null ? "" : data.uid;
    }

    public int getInvitId() {
        return data == null ? 0 : data.invit_id;
    }

    /**
     * Serialises Register to JSON with Gson and parses that JSON as UserAuthInfo. Only properties
     * whose JSON names match carry over. Missing data parses "{}", which gives an object with
     * default fields, and a JsonSyntaxException gives null.
     */
    public UserInfoResult.UserAuthInfo getUserAuthInfo() {
        UserInfoResult.UserAuthInfo userInfo = null;
        try {
            Gson gson = new Gson();
            String json = data != null ? gson.toJson(data) : "{}";
            userInfo = gson.fromJson(json, UserInfoResult.UserAuthInfo.class);
        } catch (JsonSyntaxException e) {
            // 解析失败时返回 null
        }
        return userInfo;
    }

    public static class Register {
        private String token;
        private String uid;
        private int invit_id;

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public int getInvitId() {
            return invit_id;
        }
    }
}
