/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of
 * logging in, SMS codes, the forgotten password, applying and registering as a doctor, the user's
 * status, and the calls MainActivity makes when it starts.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handlers by API method name (cn.fenvatec.app.api.AppCBSApi), with the parameters their callers
 * put in b and the data their result classes read.
 */
public final class AccountEndpoints {
    public static final String MSG_OK = "操作成功";
    public static final String MSG_PHONE_INVALID = "请输入正确的手机号";
    public static final String MSG_FIELDS_EMPTY = "请输入手机号和密码";
    public static final String MSG_NOT_REGISTERED = "该手机号未注册";
    public static final String MSG_WRONG_PASSWORD = "密码错误，请重新输入";
    public static final String MSG_WRONG_CODE = "验证码错误或已失效";
    public static final String MSG_REGISTERED = "该手机号已注册，请直接登录";
    public static final String MSG_PASSWORD_EMPTY = "请输入新密码";
    public static final String MSG_INVITE_INVALID = "邀请码无效";
    public static final String MSG_REGISTER_FIRST = "请先验证邀请码和手机号";
    public static final String MSG_DOCTOR_INFO_EMPTY = "请填写姓名、医院、科室和职称";
    public static final String MSG_LOGIN_METHOD = "不支持的登录方式";

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private AccountEndpoints() {
    }

    static void register(Map<String, Endpoint> table) {
        table.put("login", AccountEndpoints::login);
        table.put("getSMSCode", AccountEndpoints::getSMSCode);
        table.put("checkSMSCode", AccountEndpoints::checkSMSCode);
        table.put("changePassword", AccountEndpoints::changePassword);
        table.put("applyDoctor", AccountEndpoints::applyDoctor);
        table.put("checkInviteCode", AccountEndpoints::checkInviteCode);
        table.put("registerStep1", AccountEndpoints::registerStep1);
        table.put("registerStep2", AccountEndpoints::registerStep2);
        table.put("setDoctorInfo", AccountEndpoints::setDoctorInfo);
        table.put("getUserStatus", AccountEndpoints::getUserStatus);
        table.put("getUserInfo", AccountEndpoints::getUserInfo);
        table.put("getIMInfos", AccountEndpoints::getIMInfos);
        table.put("uploadAppInfo", AccountEndpoints::uploadAppInfo);
        table.put("getAppConstants", call -> call.store.object("app_constants").deepCopy());
        table.put("getAuditionConfig", call -> call.store.object("audition_config").deepCopy());
        table.put("getPopupInfo", call -> call.store.array("popups").deepCopy());
        table.put("checkVersion", call -> call.store.object("version").deepCopy());
    }

    /** LoginActivity: method 0 sends username (the phone) and password, method 1 mobile and code. */
    static JsonElement login(Endpoint.Call call) {
        String method = call.param("method");
        JsonObject user;
        if ("0".equals(method)) {
            String phone = call.param("username");
            String password = call.param("password");
            if (phone.isEmpty() || password.isEmpty()) {
                throw Endpoint.fail(MSG_FIELDS_EMPTY);
            }
            user = registeredUser(call, phone);
            if (!password.equals(Store.str(user, "password"))) {
                throw Endpoint.fail(MSG_WRONG_PASSWORD);
            }
        } else if ("1".equals(method)) {
            String phone = call.param("mobile");
            user = registeredUser(call, phone);
            requireSmsCode(call, phone);
            call.store.useSmsCode(phone);
        } else {
            throw Endpoint.fail(MSG_LOGIN_METHOD);
        }
        return auth(user, call.store.startSession(user));
    }

    /**
     * Sends a new code to the phone. act login and forget_pwd need a registered phone,
     * doctor_reg and doctor_apply (applying, registering) one that is not.
     */
    static JsonElement getSMSCode(Endpoint.Call call) {
        String phone = validPhone(call, "mobile");
        String act = call.param("act");
        boolean registered = call.store.userByPhone(phone) != null;
        if (("login".equals(act) || "forget_pwd".equals(act)) && !registered) {
            throw Endpoint.fail(MSG_NOT_REGISTERED);
        }
        if (("doctor_reg".equals(act) || "doctor_apply".equals(act)) && registered) {
            throw Endpoint.fail(MSG_REGISTERED);
        }
        call.store.issueSmsCode(phone);
        return null;
    }

    /** Whether code is the code last sent to mobile; it stays valid for the action that follows. */
    static JsonElement checkSMSCode(Endpoint.Call call) {
        requireSmsCode(call, call.param("mobile"));
        return null;
    }

    /** ForgetPasswordFragment: mobile, code and the new passwd. */
    static JsonElement changePassword(Endpoint.Call call) {
        String phone = call.param("mobile");
        JsonObject user = registeredUser(call, phone);
        requireSmsCode(call, phone);
        String password = call.param("passwd");
        if (password.isEmpty()) {
            throw Endpoint.fail(MSG_PASSWORD_EMPTY);
        }
        user.addProperty("password", password);
        call.store.useSmsCode(phone);
        call.msg = "密码修改成功";
        return null;
    }

    /**
     * ApplyDoctorFragment: name, hospital, dept, medical_title, mobile and code. Makes the account
     * (with the seed's registration.apply status) and logs it in.
     */
    static JsonElement applyDoctor(Endpoint.Call call) {
        String phone = validPhone(call, "mobile");
        if (call.store.userByPhone(phone) != null) {
            throw Endpoint.fail(MSG_REGISTERED);
        }
        requireSmsCode(call, phone);
        JsonObject fields = doctorFields(call);
        merge(fields, call.store.object("registration").getAsJsonObject("apply"));
        JsonObject user = call.store.addUser(phone, "", fields);
        call.store.useSmsCode(phone);
        return auth(user, call.store.startSession(user));
    }

    /** RegisterFragment: invite_code. */
    static JsonElement checkInviteCode(Endpoint.Call call) {
        invite(call);
        return null;
    }

    /** RegisterFragment: invite_code and mobile; remembered for the second step. */
    static JsonElement registerStep1(Endpoint.Call call) {
        JsonObject invite = invite(call);
        String phone = validPhone(call, "mobile");
        if (call.store.userByPhone(phone) != null) {
            throw Endpoint.fail(MSG_REGISTERED);
        }
        call.store.object("pending_registrations").addProperty(phone, Store.str(invite, "invite_code"));
        JsonObject data = new JsonObject();
        data.add("invit_id", invite.get("invit_id"));
        return data;
    }

    /**
     * RegisterCommitFragment: code, mobile, passwd and invite_code. Makes the account (with the
     * seed's registration.invite status and the inviter) and logs it in.
     */
    static JsonElement registerStep2(Endpoint.Call call) {
        JsonObject invite = invite(call);
        String phone = validPhone(call, "mobile");
        JsonObject pending = call.store.object("pending_registrations");
        if (!Store.str(invite, "invite_code").equals(Store.str(pending, phone))) {
            throw Endpoint.fail(MSG_REGISTER_FIRST);
        }
        if (call.store.userByPhone(phone) != null) {
            throw Endpoint.fail(MSG_REGISTERED);
        }
        requireSmsCode(call, phone);
        String password = call.param("passwd");
        if (password.isEmpty()) {
            throw Endpoint.fail(MSG_PASSWORD_EMPTY);
        }
        JsonObject fields = new JsonObject();
        merge(fields, call.store.object("registration").getAsJsonObject("invite"));
        fields.addProperty("invit_name", Store.str(invite, "invit_name"));
        fields.addProperty("invit_amount", Store.str(invite, "invit_amount"));
        JsonObject user = call.store.addUser(phone, password, fields);
        call.store.useSmsCode(phone);
        pending.remove(phone);
        JsonObject data = auth(user, call.store.startSession(user));
        data.add("invit_id", invite.get("invit_id"));
        return data;
    }

    /** SetDoctorInfoFragment, for the logged-in user: name, hospital, dept and medical_title. */
    static JsonElement setDoctorInfo(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        merge(Store.profile(user), doctorFields(call));
        return auth(user, call.token());
    }

    /** WelcomeRouter, MainActivity...: the UserInfoResult.UserStatusInfo of the user. */
    static JsonElement getUserStatus(Endpoint.Call call) {
        return Store.profile(call.requireUser()).deepCopy();
    }

    /** SP.fetchUserInfo: the UserInfoResult.UserInfo of the user (the same profile). */
    static JsonElement getUserInfo(Endpoint.Call call) {
        return Store.profile(call.requireUser()).deepCopy();
    }

    /** MainActivity.connectIm (optional doctor_id): IMInfoResult's appKey, token and userId. */
    static JsonElement getIMInfos(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String doctorId = call.param("doctor_id");
        if (!doctorId.isEmpty() && !doctorId.equals(Store.str(Store.profile(user), "doctor_id"))) {
            throw Endpoint.fail("doctor_id 与登录用户不符");
        }
        JsonObject data = new JsonObject();
        data.addProperty("appKey", Store.str(call.store.object("im"), "app_key"));
        // The IM token names its user ("uid:..."), as the IM stand-in's connect reads it.
        data.addProperty("token", Store.str(user, "uid") + ":im_" + call.token());
        data.addProperty("userId", Store.str(user, "uid"));
        return data;
    }

    /** MainActivity: is_open_msg_push ("1"/"0") becomes the app channel of the user's settings. */
    static JsonElement uploadAppInfo(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        JsonObject settings = Store.obj(user, "settings");
        String push = call.param("is_open_msg_push");
        if (!push.isEmpty()) {
            settings.addProperty("app", push);
        }
        return settings.deepCopy();
    }

    // ---- helpers

    private static JsonObject auth(JsonObject user, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("uid", Store.str(user, "uid"));
        return data;
    }

    private static String validPhone(Endpoint.Call call, String name) {
        String phone = call.param(name);
        if (!PHONE.matcher(phone).matches()) {
            throw Endpoint.fail(MSG_PHONE_INVALID);
        }
        return phone;
    }

    private static JsonObject registeredUser(Endpoint.Call call, String phone) {
        JsonObject user = call.store.userByPhone(phone);
        if (user == null) {
            throw Endpoint.fail(MSG_NOT_REGISTERED);
        }
        return user;
    }

    private static void requireSmsCode(Endpoint.Call call, String phone) {
        if (!call.store.isSmsCode(phone, call.param("code"))) {
            throw Endpoint.fail(MSG_WRONG_CODE);
        }
    }

    private static JsonObject invite(Endpoint.Call call) {
        String code = call.param("invite_code");
        for (JsonElement e : call.store.array("invite_codes")) {
            if (!code.isEmpty() && code.equals(Store.str(e.getAsJsonObject(), "invite_code"))) {
                return e.getAsJsonObject();
            }
        }
        throw Endpoint.fail(MSG_INVITE_INVALID);
    }

    /** name, hospital, dept and medical_title of b as the profile's fields; all are needed. */
    private static JsonObject doctorFields(Endpoint.Call call) {
        String name = call.param("name");
        String hospital = call.param("hospital");
        String dept = call.param("dept");
        String title = call.param("medical_title");
        if (name.isEmpty() || hospital.isEmpty() || dept.isEmpty() || title.isEmpty()) {
            throw Endpoint.fail(MSG_DOCTOR_INFO_EMPTY);
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        fields.addProperty("hospital_name", hospital);
        fields.addProperty("dept2_name", dept);
        fields.addProperty("medical_title", title);
        return fields;
    }

    private static void merge(JsonObject into, JsonObject from) {
        if (from != null) {
            for (Map.Entry<String, JsonElement> e : from.entrySet()) {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }
}
