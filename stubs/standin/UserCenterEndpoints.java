/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of the
 * user centre: the profile (avatar, speciality, summary, phone), the notification settings, the
 * doctor authentication and its video, the doctor's answers (lists, details, appeals, deletes),
 * articles and videos, case shares (the list, appeals), the income, the editor list, and the
 * pop-ups (with the app update when a newer version is published).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Handlers by API method name (cn.fenvatec.app.api.AppCBSApi), with the parameters their callers
 * put in b and the data their result classes read. The data are the seed's "usercenter" entry:
 * "answers" (voice and text answers of each doctor, by uid: voice_status 1 in review, 2 passed,
 * 3 failed, 5 appealed, 7 timed out), "articles" (type 1 article, 2 video), "income" (one entry per
 * day and doctor, amount per kind) and "editor"; case shares are the video endpoints' per-doctor
 * "case_shares" (review_status 1 in review, 2 sent back, 3 accepted, 4 online, as the list's tabs ask for them).
 */
public final class UserCenterEndpoints {
    public static final String MSG_NO_ANSWER = "回答不存在或已删除";
    public static final String MSG_EMPTY = "内容不能为空";
    public static final String MSG_APPEAL_OK = "申诉已提交，请等待审核";
    public static final String MSG_PHONE_INVALID = "请输入正确的手机号";
    public static final String MSG_PHONE_USED = "该手机号已被使用";
    public static final String MSG_WRONG_CODE = "验证码错误或已失效";
    public static final String MSG_AUTH_INCOMPLETE = "请上传全部认证资料";
    public static final String MSG_NO_VIDEO = "请先上传认证视频";
    public static final String MSG_INFO_TYPE = "不支持的修改类型";
    public static final String MSG_REVIEWING = "审核中";
    public static final String MSG_NO_SHARE = "病例分享不存在";

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final int PAGE_SIZE = 20;
    private static final String[] INCOME_KINDS = {"word_ask_money", "va_money", "pv_money", "ugc_video_money",
            "rm_money", "mz_service_money", "editor_money", "bingli_money", "biji_money", "other_add_amount",
            "article_money", "self_ask_money", "video_money"};

    private UserCenterEndpoints() {
    }

    static void register(Map<String, Endpoint> table) {
        table.put("setUserInfo", UserCenterEndpoints::setUserInfo);
        table.put("changePhone", UserCenterEndpoints::changePhone);
        table.put("getNotificationSetting", UserCenterEndpoints::notificationSetting);
        table.put("getDoctorAuth", UserCenterEndpoints::getDoctorAuth);
        table.put("doctorAuth", UserCenterEndpoints::doctorAuth);
        table.put("commitAuthVideoInfo", UserCenterEndpoints::commitAuthVideoInfo);
        table.put("getAnswerList", call -> answerList(call, "voice"));
        table.put("getTextAnswerList", call -> answerList(call, "text"));
        table.put("getAnswerDetail", call -> answerDetail(call, "voice", call.param("id")));
        table.put("getTextAnswerDetail", call -> answerDetail(call, "text", call.param("aid")));
        table.put("getAppealInfos", UserCenterEndpoints::appealAnswer);
        table.put("getArticleVideoList", UserCenterEndpoints::articleVideoList);
        table.put("getCaceShareList", UserCenterEndpoints::caseShareList);
        table.put("caseSahreAppeal", UserCenterEndpoints::caseShareAppeal);
        table.put("getYearProfit", UserCenterEndpoints::yearProfit);
        table.put("getDayProfit", UserCenterEndpoints::dayProfit);
        table.put("getEditorList", UserCenterEndpoints::editorList);
        // the seed's pop-ups, and the app update while a newer version than the caller's is out
        table.put("getPopupInfo", UserCenterEndpoints::popupInfo);
    }

    // ---- for the tests

    /** A copy of the account of the phone (its password, profile, settings), or null. */
    public static JsonObject account(String phone) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            return user == null ? null : user.deepCopy();
        }
    }

    /** A copy of the seed's user-centre data as changed since (answers, articles, income, editor). */
    public static JsonObject section() {
        Store s = StandInServer.store();
        synchronized (s) {
            return s.object("usercenter").deepCopy();
        }
    }

    /** Adds a pop-up that getPopupInfo then gives (name "__default__" is the plain one). */
    public static void addPopup(String name, String title, String content, String url) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject p = new JsonObject();
            p.addProperty("name", name);
            p.addProperty("is_pop", "1");
            p.addProperty("sort", String.valueOf(s.array("popups").size() + 1));
            p.addProperty("title", title);
            p.addProperty("content", content);
            p.addProperty("url", url);
            s.array("popups").add(p);
        }
    }

    /** A copy of a case share of the doctor of the uid, or null. */
    public static JsonObject caseShare(String uid, String aid) {
        Store s = StandInServer.store();
        synchronized (s) {
            for (JsonElement e : Store.arr(Store.obj(Store.obj(s.object("video"), "doctors"), uid), "case_shares")) {
                if (aid.equals(Store.str(e.getAsJsonObject(), "aid"))) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    /** Empties a list of the user-centre data ("answers", "articles", "income", "editor"). */
    public static void clear(String list) {
        Store s = StandInServer.store();
        synchronized (s) {
            s.object("usercenter").add(list, new JsonArray());
        }
    }

    /** Sets one field of the profile of the account of the phone (as getUserStatus and getUserInfo give it). */
    public static void setProfile(String phone, String key, Object value) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject profile = Store.profile(s.userByPhone(phone));
            if (value instanceof Number) {
                profile.addProperty(key, (Number) value);
            } else {
                profile.addProperty(key, String.valueOf(value));
            }
        }
    }

    /** Adds an amount of one kind ("va_money"...) to the income of the doctor of the uid on the day ("yyyy-MM-dd"). */
    public static void addIncome(String uid, String date, String kind, String amount) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject d = new JsonObject();
            d.addProperty("uid", uid);
            d.addProperty("date", date);
            d.addProperty(kind, amount);
            s.object("usercenter").getAsJsonArray("income").add(d);
        }
    }

    /** Publishes a new version of the app: getPopupInfo offers it to clients older than it. */
    public static void publishVersion(int versionCode, String versionName, String url, boolean force) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject v = s.object("version");
            v.addProperty("version_code", String.valueOf(versionCode));
            v.addProperty("version_name", versionName);
            v.addProperty("androidurl", url);
            v.addProperty("update", force ? 2 : 1);
        }
    }

    // ---- profile

    /** UCUserAvatarFragment (type head) and UCUserSSFragment (adept, intro): name, doctor_id, type, context. */
    static JsonElement setUserInfo(Endpoint.Call call) {
        JsonObject profile = Store.profile(call.requireUser());
        String type = call.param("type");
        String context = call.param("context").trim();
        if (context.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        switch (type) {
            case "head":
                // the new avatar waits for review; the one shown stays until then
                profile.addProperty("head_image_audit", context);
                profile.addProperty("head_status", 0);
                profile.addProperty("head_notice", MSG_REVIEWING);
                break;
            case "adept":
                profile.addProperty("adept_introduction", context);
                profile.addProperty("adept_status", 0);
                profile.addProperty("adept_notice", MSG_REVIEWING);
                break;
            case "intro":
                profile.addProperty("introduction", context);
                profile.addProperty("intro_status", 0);
                profile.addProperty("intro_notice", MSG_REVIEWING);
                break;
            default:
                throw Endpoint.fail(MSG_INFO_TYPE);
        }
        return null;
    }

    /** UCUserBindPhoneCommitFragment: the new mobile and the code sent to it. */
    static JsonElement changePhone(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String phone = call.param("mobile");
        if (!PHONE.matcher(phone).matches()) {
            throw Endpoint.fail(MSG_PHONE_INVALID);
        }
        JsonObject owner = call.store.userByPhone(phone);
        if (owner != null && owner != user) {
            throw Endpoint.fail(MSG_PHONE_USED);
        }
        if (!call.store.isSmsCode(phone, call.param("code"))) {
            throw Endpoint.fail(MSG_WRONG_CODE);
        }
        call.store.useSmsCode(phone);
        Store.profile(user).addProperty("mobile", phone);
        call.msg = "手机号修改成功";
        return null;
    }

    /**
     * UCNotificationSettingFragment: state 0 reads the switches; state 1 writes message_state, one
     * character per switch ('1' on) in the order SMS, app, WeChat.
     */
    static JsonElement notificationSetting(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        JsonObject settings = Store.obj(user, "settings");
        if ("1".equals(call.param("state"))) {
            String state = call.param("message_state");
            String[] keys = {"mobile", "app", "wx"};
            for (int i = 0; i < keys.length && i < state.length(); i++) {
                settings.addProperty(keys[i], state.charAt(i) == '1' ? "1" : "0");
            }
        }
        JsonObject data = new JsonObject();
        for (String k : new String[]{"mobile", "app", "wx"}) {
            data.addProperty(k, Store.str(settings, k).isEmpty() ? "0" : Store.str(settings, k));
        }
        return data;
    }

    // ---- doctor authentication

    static JsonObject auth(JsonObject user) {
        return Store.obj(user, "doctor_auth");
    }

    /** UCDoctorAuthFragment: what was sent before (DoctorAuthStateResult.State). */
    static JsonElement getDoctorAuth(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        JsonObject profile = Store.profile(user);
        JsonObject a = auth(user);
        JsonObject data = new JsonObject();
        data.addProperty("name", Store.str(profile, "name"));
        data.addProperty("authen_resaon", Store.str(profile, "authen_resaon"));
        data.addProperty("authen_head_image", Store.str(a, "authen_head_image"));
        data.addProperty("identity_image_1", Store.str(a, "identity_image_1"));
        data.addProperty("identity_image_2", Store.str(a, "identity_image_2"));
        JsonArray prove = new JsonArray();
        if (!Store.str(a, "doctor_prove_image").isEmpty()) {
            prove.add(Store.str(a, "doctor_prove_image"));
        }
        data.add("doctor_prove_image", prove);
        data.add("zhicheng", new JsonArray());
        data.add("authen", new JsonArray());
        data.addProperty("source_voice_url", Store.str(a, "source_voice_url"));
        data.addProperty("voice_len", Store.str(a, "voice_len"));
        data.addProperty("titleOn", 0);
        data.addProperty("windows_type", 0);
        data.addProperty("authen_extra_status", 0);
        data.addProperty("authen_extra_reason", "");
        return data;
    }

    /** UCDoctorAuthFragment: the five file URLs; the authentication is then in review (status 2). */
    static JsonElement doctorAuth(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String[] keys = {"authen_head_image", "identity_image_1", "identity_image_2", "doctor_prove_image", "source_voice_url"};
        JsonObject a = auth(user);
        for (String k : keys) {
            if (call.param(k).isEmpty()) {
                throw Endpoint.fail(MSG_AUTH_INCOMPLETE);
            }
        }
        for (String k : keys) {
            a.addProperty(k, call.param(k));
        }
        a.addProperty("submitted", Endpoints.now());
        JsonObject profile = Store.profile(user);
        profile.addProperty("authen_status", 2);
        profile.addProperty("authen_resaon", "");
        profile.addProperty("authen_notice", MSG_REVIEWING);
        return null;
    }

    /** UCDoctorAuthVideoFragment: authen_video_url; the video authentication is then in review (3). */
    static JsonElement commitAuthVideoInfo(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String url = call.param("authen_video_url");
        if (url.isEmpty()) {
            throw Endpoint.fail(MSG_NO_VIDEO);
        }
        auth(user).addProperty("authen_video_url", url);
        JsonObject profile = Store.profile(user);
        profile.addProperty("authen_video_status", 3);
        profile.addProperty("authen_video_notice", MSG_REVIEWING);
        return null;
    }

    // ---- answers

    static JsonObject section(Endpoint.Call call) {
        return call.store.object("usercenter");
    }

    /**
     * The doctor's answers of the method (voice or text) not deleted: those made in the app (the
     * answer endpoints' state, "type" and "ct") and the earlier ones of the seed ("method" and
     * "created").
     */
    static List<JsonObject> myAnswers(Endpoint.Call call, String method) {
        JsonObject user = call.requireUser();
        String uid = Store.str(user, "uid");
        List<JsonObject> rows = new ArrayList<>();
        if ("voice".equals(method) && "2".equals(call.param("type"))) {
            // the knowledge screens' list (type 2): the knowledge the doctor recorded
            for (JsonElement e : AnswerEndpoints.state(call.store, user).getAsJsonArray("knowledge")) {
                if (Endpoints.num(e.getAsJsonObject(), "is_del") == 0) {
                    rows.add(e.getAsJsonObject());
                }
            }
            return rows;
        }
        for (JsonElement e : AnswerEndpoints.state(call.store, user).getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (method.equals(Store.str(a, "type")) && Endpoints.num(a, "is_del") == 0) {
                rows.add(a);
            }
        }
        JsonArray earlier = section(call).getAsJsonArray("answers");
        if (earlier != null) {
            for (JsonElement e : earlier) {
                JsonObject a = e.getAsJsonObject();
                if (uid.equals(Store.str(a, "uid")) && method.equals(Store.str(a, "method")) && Endpoints.num(a, "is_del") == 0) {
                    rows.add(a);
                }
            }
        }
        return rows;
    }

    /** When the answer was made, in seconds. */
    static long created(JsonObject a) {
        return a.has("created") ? Endpoints.numL(a, "created") : Endpoints.numL(a, "ct");
    }

    /** The answer's recording: its URL, or the file store's URL of its uploaded file. */
    static String voiceUrl(JsonObject a) {
        String url = Store.str(a, "source_voice_url");
        String local = Store.str(a, "local_id");
        if (url.isEmpty() && !local.isEmpty()) {
            url = local.contains("://") ? local : StandInServer.baseUrl() + FileEndpoints.FILES + local;
        }
        return url;
    }

    /**
     * VoiceAnswerTabListFragment / TextAnswerTabListFragment: voice_status (the tab), order (1
     * newest, 2 most played, 3 least played), month ("yyyyMM", "yyyy-MM" or "0"), page, voice_type
     * (1 best edited, 2 normal) on the failed and timed-out tabs; with every tab's count.
     */
    static JsonElement answerList(Endpoint.Call call, String method) {
        List<JsonObject> all = myAnswers(call, method);
        String status = call.param("voice_status");
        String month = call.param("month").replace("-", "");
        String voiceType = call.param("voice_type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : all) {
            int s = Endpoints.num(a, "voice_status");
            boolean inTab = "2".equals(status) ? s == 2 : "3".equals(status) ? (s == 3 || s == 5) : String.valueOf(s).equals(status);
            if (!inTab) {
                continue;
            }
            if (!month.isEmpty() && !"0".equals(month) && !month.equals(Endpoints.month(created(a)))) {
                continue;
            }
            if (!voiceType.isEmpty() && Endpoints.num(a, "is_jingbian") != ("1".equals(voiceType) ? 1 : 0)) {
                continue;
            }
            rows.add(a);
        }
        String order = call.param("order");
        Comparator<JsonObject> byTime = Comparator.comparingLong(a -> -created(a));
        if ("2".equals(order)) {
            rows.sort(Comparator.<JsonObject>comparingInt(a -> -Endpoints.num(a, "views")).thenComparing(byTime));
        } else if ("3".equals(order)) {
            rows.sort(Comparator.<JsonObject>comparingInt(a -> Endpoints.num(a, "views")).thenComparing(byTime));
        } else {
            rows.sort(byTime);
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject a : Endpoints.page(rows, Endpoints.intParam(call, "page", 1), PAGE_SIZE)) {
            list.add(answerRow(a));
        }
        data.add("list", list);
        int wait = 0, failed = 0, timeout = 0, passed = 0, canReset = 0, yesterday = 0, thisMonth = 0;
        String yesterdayDay = Endpoints.day(Endpoints.now() - 24 * 3600);
        String currentMonth = Endpoints.month(Endpoints.now());
        for (JsonObject a : all) {
            int s = Endpoints.num(a, "voice_status");
            if (s == 1) {
                wait++;
            } else if (s == 3 || s == 5) {
                failed++;
                if (Endpoints.num(a, "can_reset") == 1) {
                    canReset++;
                }
            } else if (s == 7) {
                timeout++;
            } else if (s == 2) {
                passed++;
                if (yesterdayDay.equals(Endpoints.day(created(a)))) {
                    yesterday++;
                }
                if (currentMonth.equals(Endpoints.month(created(a)))) {
                    thisMonth++;
                }
            }
        }
        data.addProperty("wait_num", wait);
        data.addProperty("wait_change_num", failed);
        data.addProperty("nopass_num", failed);
        data.addProperty("timeout_num", timeout);
        data.addProperty("pass_num", passed);
        data.addProperty("can_reset_num", canReset);
        data.addProperty("yesterday_name", "昨日新增");
        data.addProperty("yesterday_num", yesterday);
        data.addProperty("month_name", "本月新增");
        data.addProperty("month_num", thisMonth);
        data.addProperty("online_name", "已上线");
        data.addProperty("online_num", passed);
        return data;
    }

    static JsonObject answerRow(JsonObject a) {
        JsonObject r = new JsonObject();
        r.addProperty("qid", Endpoints.num(a, "qid"));
        for (String k : new String[]{"id", "title", "url", "audit_notice", "offline_notice", "voice_reason",
                "voice_hint_msg", "alter_msg", "sourceid_desc"}) {
            r.addProperty(k, Store.str(a, k));
        }
        for (String k : new String[]{"voice_status", "audit_status", "is_ask_2_editor", "is_jingbian", "has_expried_time",
                "can_reset", "end_time_length", "voice_remind_time", "max_words_num", "min_words_num", "views", "visit"}) {
            r.addProperty(k, Endpoints.num(a, k));
        }
        r.addProperty("is_appeal", Endpoints.num(a, "voice_status") == 5 ? 5 : 0);
        r.addProperty("allot_end_time", Endpoints.numL(a, "allot_end_time"));
        r.addProperty("ct", Endpoints.dateTime(created(a)));
        r.addProperty("voice_len", a.has("source_voice_len") ? Store.str(a, "source_voice_len") : Store.str(a, "voice_len"));
        return r;
    }

    static JsonObject myAnswer(Endpoint.Call call, String method, String id) {
        for (JsonObject a : myAnswers(call, method)) {
            if (id.equals(Store.str(a, "id"))) {
                return a;
            }
        }
        if ("voice".equals(method)) {
            // the knowledge screens open their entries through the same detail
            for (JsonElement e : AnswerEndpoints.state(call.store, call.requireUser()).getAsJsonArray("knowledge")) {
                JsonObject k = e.getAsJsonObject();
                if (id.equals(Store.str(k, "id")) && Endpoints.num(k, "is_del") == 0) {
                    return k;
                }
            }
        }
        throw Endpoint.fail(MSG_NO_ANSWER);
    }

    /**
     * UCAnswerDetailFragment: the answer's detail (id or aid); with is_del "1" the answer is deleted
     * instead.
     */
    static JsonElement answerDetail(Endpoint.Call call, String method, String id) {
        JsonObject a = myAnswer(call, method, id);
        if ("1".equals(call.param("is_del"))) {
            a.addProperty("is_del", 1);
            return null;
        }
        int status = Endpoints.num(a, "voice_status");
        JsonObject detail = new JsonObject();
        for (String k : new String[]{"id", "title", "content", "voice_average_db", "seek_count", "appeal_content"}) {
            detail.addProperty(k, Store.str(a, k));
        }
        detail.addProperty("source_voice_url", voiceUrl(a));
        detail.addProperty("source_voice_len", a.has("source_voice_len") ? Store.str(a, "source_voice_len") : Store.str(a, "voice_len"));
        detail.addProperty("c_time", Endpoints.dateTime(created(a)));
        detail.addProperty("ctime", Endpoints.dateTime(created(a)));
        detail.addProperty("qid", Endpoints.num(a, "qid"));
        detail.addProperty("voice_status", String.valueOf(status));
        detail.addProperty("refuse_type", Endpoints.num(a, "refuse_type"));
        detail.addProperty("praises", Endpoints.num(a, "praises"));
        detail.addProperty("views", Endpoints.num(a, "views"));
        detail.addProperty("is_required", Endpoints.num(a, "is_required"));
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        if (status == 2) {
            JsonObject profile = Store.profile(call.requireUser());
            JsonObject doctor = new JsonObject();
            for (String k : new String[]{"name", "head_image", "hospital_name", "dept2_name", "medical_title"}) {
                doctor.addProperty(k, Store.str(profile, k));
            }
            data.add("doctor", doctor);
        }
        data.add("msg_img", a.has("msg_img") ? a.get("msg_img").deepCopy() : new JsonArray());
        String notice;
        if (status == 1) {
            notice = MSG_REVIEWING;
        } else if (status == 2) {
            notice = "已通过";
        } else if (status == 5) {
            notice = "申诉中";
        } else if ("text".equals(method) && Endpoints.num(a, "can_reset") == 1) {
            notice = "待修改";
        } else {
            notice = "未通过";
        }
        data.addProperty("voice_notice", notice);
        // the reason it was sent back, under the notice (AnswerDetailResult reads the reply's msg,
        // VoiceKnowledgeDetailResult the data's)
        call.msg = status == 1 || status == 2 ? "" : Store.str(a, "voice_reason");
        data.addProperty("msg", call.msg);
        boolean appealed = !Store.str(a, "appeal_content").isEmpty();
        data.addProperty("appeal_notice", appealed ? MSG_APPEAL_OK : "");
        data.addProperty("appeal_type", status == 3 || status == 5 ? (appealed ? 2 : 1) : 0);
        data.addProperty("can_reset", Endpoints.num(a, "can_reset"));
        data.addProperty("can_reset_day", Endpoints.num(a, "can_reset_day"));
        return data;
    }

    /** AppealDialog: aid, type and content: the failed answer is appealed (status 5). */
    static JsonElement appealAnswer(Endpoint.Call call) {
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        String id = call.param("aid");
        JsonObject a;
        try {
            a = myAnswer(call, "voice", id);
        } catch (Endpoint.Fail f) {
            a = myAnswer(call, "text", id);
        }
        a.addProperty("appeal_content", content);
        a.addProperty("voice_status", 5);
        JsonObject data = new JsonObject();
        data.addProperty("appeal_notice", MSG_APPEAL_OK);
        return data;
    }

    // ---- articles and videos

    /** UCArticleListFragment (type 1) and UCVideoListFragment (type 2): page, addtime or viewnum sort. */
    static JsonElement articleVideoList(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        String type = call.param("type");
        List<JsonObject> rows = new ArrayList<>();
        JsonArray articles = section(call).getAsJsonArray("articles");
        if (articles != null) {
            for (JsonElement e : articles) {
                JsonObject a = e.getAsJsonObject();
                if (uid.equals(Store.str(a, "uid")) && type.equals(Store.str(a, "type"))) {
                    rows.add(a);
                }
            }
        }
        String addtime = call.param("addtime");
        String viewnum = call.param("viewnum");
        if (!viewnum.isEmpty()) {
            // 1 most viewed first, 2 least viewed first
            rows.sort(Comparator.comparingInt(a -> ("2".equals(viewnum) ? 1 : -1) * Endpoints.num(a, "view_num")));
        } else {
            // 1 newest first, 2 oldest first
            rows.sort(Comparator.comparingLong(a -> ("2".equals(addtime) ? 1 : -1) * Endpoints.numL(a, "addtime")));
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : Endpoints.page(rows, Endpoints.intParam(call, "page", 1), PAGE_SIZE)) {
            JsonObject r = new JsonObject();
            for (String k : new String[]{"id", "title", "description", "litpic", "url", "videotime"}) {
                r.addProperty(k, Store.str(a, k));
            }
            r.addProperty("addtime", Endpoints.day(Endpoints.numL(a, "addtime")));
            if (Store.str(a, "url").isEmpty()) {
                // the article's or video's page on this server
                r.addProperty("url", StandInServer.baseUrl() + "/h5/" + ("2".equals(Store.str(a, "type")) ? "video-" : "article-") + Store.str(a, "id"));
            }
            r.addProperty("playtimes", Endpoints.num(a, "playtimes"));
            r.addProperty("view_num", Endpoints.num(a, "view_num"));
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("data", list);
        return data;
    }

    // ---- case shares

    /**
     * UCCaseShare*ListFragment: review_status (the tab), dataselect (all, today, yesterday, month),
     * page and page_size; with the count of each tab.
     */
    static JsonElement caseShareList(Endpoint.Call call) {
        JsonArray shares = Store.arr(VideoEndpoints.mine(call), "case_shares");
        int wanted = Endpoints.toInt(call.param("review_status"), -1);
        String select = call.param("dataselect");
        long now = Endpoints.now();
        List<JsonObject> rows = new ArrayList<>();
        int[] counts = new int[5];
        for (JsonElement e : shares) {
            JsonObject s = e.getAsJsonObject();
            int status = Endpoints.num(s, "review_status");
            if (status >= 1 && status <= 4) {
                counts[status]++;
            }
            long shot = Endpoints.numL(s, "shot_time");
            boolean inRange;
            switch (select) {
                case "today":
                    inRange = Endpoints.day(shot).equals(Endpoints.day(now));
                    break;
                case "yesterday":
                    inRange = Endpoints.day(shot).equals(Endpoints.day(now - 24 * 3600));
                    break;
                case "month":
                    inRange = Endpoints.month(shot).equals(Endpoints.month(now));
                    break;
                default:
                    inRange = true;
            }
            if (status == wanted && inRange) {
                rows.add(s);
            }
        }
        rows.sort(Comparator.comparingLong(s -> -Endpoints.numL(s, "shot_time")));
        int pageSize = Endpoints.intParam(call, "page_size", PAGE_SIZE);
        int page = Endpoints.intParam(call, "page", 1);
        JsonArray list = new JsonArray();
        for (JsonObject s : Endpoints.page(rows, page, pageSize)) {
            JsonObject r = s.deepCopy();
            // the list's numbers as numbers (the video endpoints keep some as text)
            for (String k : new String[]{"aid", "direction", "review_status", "withdraw_status", "appeal_num",
                    "video_seq", "doctor_answer_num"}) {
                if (r.has(k)) {
                    r.addProperty(k, Endpoints.num(s, k));
                }
            }
            long shot = Endpoints.numL(s, "shot_time");
            r.addProperty("shot_time", shot);
            r.addProperty("created", Endpoints.dateTime(shot));
            r.addProperty("shot_time_str", Endpoints.dateTime(shot));
            r.addProperty("shot_time_str_start", Endpoints.day(shot));
            r.addProperty("shot_time_str_end", Endpoints.dateTime(shot + Endpoints.num(s, "video_len")).substring(11));
            // the videos' links: a path on this server (the seed's demo video) as a full URL
            r.addProperty("native_video_url", VideoEndpoints.url(Store.str(s, "native_video_url")));
            r.addProperty("online_video_url", VideoEndpoints.url(Store.str(s, "online_video_url")));
            if (!r.has("video_seq_title")) {
                r.addProperty("video_seq_title", Store.str(s, "title"));
            }
            if (!r.has("appeal_status")) {
                r.addProperty("appeal_status", true);
            }
            list.add(r);
        }
        JsonObject statics = new JsonObject();
        statics.addProperty("deny_num", counts[2]);
        statics.addProperty("wait_num", counts[1]);
        statics.addProperty("accept_num", counts[3]);
        statics.addProperty("online_num", counts[4]);
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("page_size", pageSize);
        data.addProperty("count", rows.size());
        data.addProperty("tips", "");
        data.add("list", list);
        data.add("review_statics", statics);
        return data;
    }

    /** CaseShareAppealDialog: answer_id (the case share) and content; the share sent back is appealed. */
    static JsonElement caseShareAppeal(Endpoint.Call call) {
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        JsonObject share = VideoEndpoints.answerById(call, "case_shares", call.param("answer_id"));
        if (share == null) {
            throw Endpoint.fail(MSG_NO_SHARE);
        }
        share.addProperty("appeal_content", content);
        share.addProperty("appeal_num", Endpoints.num(share, "appeal_num") + 1);
        call.msg = MSG_APPEAL_OK;
        JsonObject data = new JsonObject();
        data.addProperty("appeal_notice", MSG_APPEAL_OK);
        return data;
    }

    // ---- income

    /** The doctor's income per day (date -> amounts), oldest first. */
    static TreeMap<String, JsonObject> incomeDays(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        TreeMap<String, JsonObject> days = new TreeMap<>();
        JsonArray income = section(call).getAsJsonArray("income");
        if (income != null) {
            for (JsonElement e : income) {
                JsonObject d = e.getAsJsonObject();
                if (uid.equals(Store.str(d, "uid"))) {
                    JsonObject sum = days.computeIfAbsent(Store.str(d, "date"), k -> new JsonObject());
                    for (String kind : INCOME_KINDS) {
                        sum.addProperty(kind, Endpoints.money(sum, kind) + Endpoints.money(d, kind));
                    }
                }
            }
        }
        return days;
    }

    static double total(JsonObject amounts) {
        double t = 0;
        for (String kind : INCOME_KINDS) {
            t += Endpoints.money(amounts, kind);
        }
        return t;
    }

    /** ICHomeFragment: the months (newest first), yesterday's, last month's and all income. */
    static JsonElement yearProfit(Endpoint.Call call) {
        TreeMap<String, JsonObject> days = incomeDays(call);
        TreeMap<String, JsonObject> months = new TreeMap<>();
        double all = 0;
        for (Map.Entry<String, JsonObject> d : days.entrySet()) {
            JsonObject m = months.computeIfAbsent(d.getKey().substring(0, 7), k -> new JsonObject());
            for (String kind : INCOME_KINDS) {
                m.addProperty(kind, Endpoints.money(m, kind) + Endpoints.money(d.getValue(), kind));
            }
            all += total(d.getValue());
        }
        JsonArray list = new JsonArray();
        for (String month : months.descendingKeySet()) {
            JsonObject m = months.get(month);
            JsonObject p = new JsonObject();
            p.addProperty("y_month", month);
            p.addProperty("money", Endpoints.fmt(total(m)));
            for (String kind : INCOME_KINDS) {
                p.addProperty(kind, Endpoints.fmt(Endpoints.money(m, kind)));
            }
            list.add(p);
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy-MM", Locale.CHINESE).format(c.getTime());
        JsonObject yesterday = days.get(Endpoints.day(Endpoints.now() - 24 * 3600));
        JsonObject data = new JsonObject();
        data.addProperty("last_month_money", Endpoints.fmt(months.containsKey(lastMonth) ? total(months.get(lastMonth)) : 0));
        data.addProperty("on_trial_word_ask_money", Endpoints.fmt(0));
        data.addProperty("yes_money", Endpoints.fmt(yesterday == null ? 0 : total(yesterday)));
        data.addProperty("end_date", days.isEmpty() ? "" : days.lastKey());
        data.addProperty("total_money", Endpoints.fmt(all));
        data.add("month", list);
        return data;
    }

    /** ICMonthDetailFragment: month "yyyy-M(M)": its days, newest first, and its total. */
    static JsonElement dayProfit(Endpoint.Call call) {
        String[] ym = call.param("month").split("-");
        String month = ym.length == 2 ? String.format(Locale.CHINESE, "%s-%02d", ym[0], Endpoints.toInt(ym[1], 0)) : "";
        TreeMap<String, JsonObject> days = incomeDays(call);
        JsonArray list = new JsonArray();
        double sum = 0;
        for (String day : days.descendingKeySet()) {
            if (!day.startsWith(month + "-")) {
                continue;
            }
            JsonObject d = days.get(day);
            JsonObject p = new JsonObject();
            // "MM/dd": the form in which ICMonthDetailFragment finds the day it opens on (its "Day")
            p.addProperty("p_date", day.substring(5).replace('-', '/'));
            p.addProperty("total_money", Endpoints.fmt(total(d)));
            for (String kind : INCOME_KINDS) {
                p.addProperty(kind, Endpoints.fmt(Endpoints.money(d, kind)));
            }
            sum += total(d);
            list.add(p);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_money", Endpoints.fmt(sum));
        data.add("day_list", list);
        return data;
    }

    // ---- editor

    /** UCMyEditorFragment: page of the doctor's edited entries. */
    static JsonElement editorList(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        List<JsonObject> rows = new ArrayList<>();
        JsonArray editor = section(call).getAsJsonArray("editor");
        if (editor != null) {
            for (JsonElement e : editor) {
                if (uid.equals(Store.str(e.getAsJsonObject(), "uid"))) {
                    rows.add(e.getAsJsonObject());
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject e : Endpoints.page(rows, Endpoints.intParam(call, "page", 1), PAGE_SIZE)) {
            JsonObject r = new JsonObject();
            for (String k : new String[]{"title", "upload_time", "url"}) {
                r.addProperty(k, Store.str(e, k));
            }
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    // ---- pop-ups

    /**
     * PopupCallback and PopupFlowHelper: the seed's pop-ups, and an "app_update" one while the
     * published version is newer than the caller's (c.version).
     */
    static JsonElement popupInfo(Endpoint.Call call) {
        JsonArray popups = call.store.array("popups").deepCopy();
        JsonObject v = call.store.object("version");
        int latest = Endpoints.toInt(Store.str(v, "version_code"), 0);
        int mine = Endpoints.toInt(Store.str(call.c, "version"), 0);
        if (latest > mine) {
            JsonObject p = new JsonObject();
            p.addProperty("name", "app_update");
            p.addProperty("is_pop", "1");
            p.addProperty("sort", "0");
            p.addProperty("version_code", String.valueOf(latest));
            p.addProperty("version_name", Store.str(v, "version_name"));
            p.addProperty("androidurl", Store.str(v, "androidurl"));
            p.addProperty("update", Endpoints.num(v, "update"));
            p.add("description", v.has("description") ? v.get("description").deepCopy() : new JsonArray());
            p.addProperty("title", Store.str(v, "version_name"));
            p.addProperty("content", Store.str(v, "remark"));
            // sort 0: before the others
            JsonArray sorted = new JsonArray();
            sorted.add(p);
            sorted.addAll(popups);
            popups = sorted;
        }
        return popups;
    }

    /** Small helpers shared by the handlers above. */
    static final class Endpoints {
        private Endpoints() {
        }

        static long now() {
            return System.currentTimeMillis() / 1000;
        }

        static int toInt(String s, int dflt) {
            try {
                return Integer.parseInt(s.trim());
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        static int num(JsonObject o, String name) {
            return toInt(Store.str(o, name), 0);
        }

        static long numL(JsonObject o, String name) {
            try {
                return Long.parseLong(Store.str(o, name).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        static double money(JsonObject o, String name) {
            try {
                return Double.parseDouble(Store.str(o, name).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        static String fmt(double money) {
            return String.format(Locale.US, "%.2f", money);
        }

        static int intParam(Endpoint.Call call, String name, int dflt) {
            int v = toInt(call.param(name), dflt);
            return v > 0 ? v : dflt;
        }

        static String day(long seconds) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date(seconds * 1000));
        }

        static String month(long seconds) {
            return new SimpleDateFormat("yyyyMM", Locale.CHINESE).format(new Date(seconds * 1000));
        }

        static String dateTime(long seconds) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(new Date(seconds * 1000));
        }

        static <T> List<T> page(List<T> rows, int page, int size) {
            int from = Math.min(rows.size(), (page - 1) * size);
            int to = Math.min(rows.size(), from + size);
            return new ArrayList<>(rows.subList(from, to));
        }
    }
}
