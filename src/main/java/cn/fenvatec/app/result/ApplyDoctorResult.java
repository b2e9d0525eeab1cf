/*
 * Wraps the doctor-application reply: token and uid, each "" when the payload is absent, plus the
 * same payload re-read as a UserAuthInfo through a Gson round trip.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 申请成为医生 的返回
 */
public class ApplyDoctorResult extends YLResult {

    private ApplyDoctor data;

    public String getToken() {
        return data == null ? "" : data.token;
    }

    public String getUid() {
        return data == null ? "" : data.uid;
    }

    public UserInfoResult.UserAuthInfo getUserAuthInfo() {
        try {
            Gson gson = new Gson();
            // A missing payload becomes "{}", so the parse gives an object with default fields,
            // not null; only token and uid are written out, so only fields matching those JSON
            // names can be filled.
            String authInfoJSon = data != null ? gson.toJson(data) : "{}";
            return gson.fromJson(authInfoJSon, UserInfoResult.UserAuthInfo.class);
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    public static class ApplyDoctor {
        private String token;
        private String uid;

        public String getToken() {
            return this.token;
        }

        public String getUid() {
            return this.uid;
        }
    }
}
