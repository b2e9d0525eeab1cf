/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of the
 * video jobs (UGC video answers, case-share videos, pharma script videos, self-media videos) and an
 * object store for the recorded videos (OSS-compatible PUT/GET object and list, under /oss).
 */
package standin;

import static standin.Store.arr;
import static standin.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data are the seed's "video" entry: the questions to answer on video (UGC ones, and per pharma
 * company with pharma_id), the pharma companies, the self-media scripts, the recording limits, and
 * what the doctors did, per uid: "selected" (qid list), "passed" (qid list), "answers" (committed
 * video answers {aid, uid, qid, pharma_id, title, review_status 1 in review / 2 sent back /
 * 3 accepted / 4 online, native_video_url, shot_time, appeal_status (may appeal), appeal_content,
 * withdraw_status 0 may recall / 1 recall asked / 3 may not...}),
 * "case_shares" and "media_videos". Every commit, selection, appeal and recall changes them.
 *
 * The object store: PUT /oss/&lt;bucket&gt;/&lt;key&gt; keeps the body under "oss/&lt;bucket&gt;/&lt;key&gt;"
 * in Store.files, GET /oss/&lt;bucket&gt;/&lt;key&gt; gives it back, GET /oss/&lt;bucket&gt;?prefix=
 * lists the keys (ListBucketResult XML). The app's RouterUploader and UploadBase take the server
 * setting plus /oss as the store's endpoint.
 */
final class VideoEndpoints {
    static final String MSG_NO_QUESTION = "问题不存在";
    static final String MSG_NO_ANSWER = "视频不存在";
    static final String MSG_LOCK_FULL = "已达到可选题目上限";
    static final String MSG_NO_VIDEO = "请先上传视频";
    static final String MSG_EMPTY = "内容不能为空";
    static final String MSG_COMMITTED = "视频已提交，请等待审核";
    static final String MSG_RECALL_OK = "撤回申请已提交";
    static final String MSG_NO_APPEAL = "该视频不可申诉";
    static final String MSG_TOO_SHORT = "视频时长不足%d秒，请重新录制";
    static final String MSG_TIME_SHORT = "本题剩余录制时间不足%d小时，确定后将为您延长24小时";
    static final String MSG_NO_RECALL = "该视频不可撤回";
    static final String OSS = "/oss/";
    /** review_status of a committed video waiting for review, and of one sent back to record again. */
    static final String IN_REVIEW = "1";
    static final String SENT_BACK = "2";
    private static final int PAGE_SIZE = 20;
    private static final long DAY = 24 * 3600;

    private VideoEndpoints() {
    }

    static void register(Map<String, Endpoint> t) {
        // UGC video answers
        t.put("getVideoRecordSummary", call -> {
            JsonObject d = video(call).getAsJsonObject("summary").deepCopy();
            d.addProperty("example_link", url(Store.str(d, "example_link")));
            return d;
        });
        t.put("getVideoRecordConfig", call -> video(call).get("summary").deepCopy());
        t.put("getVideoRecordSelectList", call -> selectList(call, ""));
        t.put("getVideoRecordWaitList", call -> waitList(call, ""));
        t.put("getVideoRecordDoneList", call -> doneList(call, ""));
        t.put("selectVideoRecord", call -> select(call, ""));
        t.put("unselectVideoRecord", VideoEndpoints::unselect);
        t.put("passVideoRecord", VideoEndpoints::pass);
        t.put("checkVideoRecord", call -> check(call, requireQuestion(call).get("title").getAsString()));
        t.put("expandVideoRecordTime", VideoEndpoints::expand);
        t.put("commitVideoRecord", VideoEndpoints::commit);
        t.put("appealVideoRecord", VideoEndpoints::appeal);
        t.put("recallVideoRecord", call -> recall(call, "answers"));
        t.put("videoRecordSelectTellUs", VideoEndpoints::tellUs);
        t.put("checkVideoRecordHelperDialog", call -> dialog(call, "helper", false));
        t.put("showedVideoRecordHelperDialog", call -> dialog(call, "helper", true));
        t.put("checkVideoRecordAnswerDialog", call -> dialog(call, "answer", false));
        t.put("showedVideoRecordAnswerDialog", call -> dialog(call, "answer", true));
        t.put("getVideoRecordHelpInfo", call -> {
            JsonObject d = new JsonObject();
            d.addProperty("video_url", url(Store.str(video(call).getAsJsonObject("summary"), "example_link")));
            return d;
        });
        t.put("getUgcDialogTips", VideoEndpoints::ugcTips);
        t.put("ugcGetScriptDetail", VideoEndpoints::questionScript);
        t.put("ugcModifyScriptDetail", VideoEndpoints::modifyQuestionScript);
        // pharma (yaoqi) script videos
        t.put("yaoQiPharmaList", VideoEndpoints::pharmaList);
        t.put("yaoQigetVideoRecordSelectList", call -> selectList(call, call.param("pharma_id")));
        t.put("yaoQigetVideoRecordWaitList", call -> waitList(call, call.param("pharma_id")));
        t.put("yaoQigetVideoRecordDoneList", call -> doneList(call, call.param("pharma_id")));
        t.put("yaoQiselectVideoRecord", call -> select(call, call.param("pharma_id")));
        t.put("yaoQiunselectVideoRecord", VideoEndpoints::unselect);
        t.put("yaoQiPassVideoRecord", VideoEndpoints::pass);
        t.put("yaoQiDelVideoRecord", VideoEndpoints::unselect);
        t.put("yaoQiCheckVideoRecord", call -> check(call, requireQuestion(call).get("title").getAsString()));
        t.put("yaoQiCommitVideoRecord", VideoEndpoints::commit);
        t.put("yaoQigetScriptDetail", VideoEndpoints::questionScript);
        t.put("yaoQimodifyScriptDetail", VideoEndpoints::modifyQuestionScript);
        // case-share videos
        t.put("getCaseShareMoney", call -> {
            JsonObject d = new JsonObject();
            d.addProperty("example_link", url(Store.str(video(call).getAsJsonObject("case_share"), "example_link")));
            return d;
        });
        t.put("getCaseShareConfig", call -> video(call).getAsJsonObject("case_share").get("config").deepCopy());
        t.put("checkCaseShareVideoRecord", VideoEndpoints::checkCaseShare);
        t.put("showedCaseShareVideoRecordHelper", call -> dialog(call, "case_helper", true));
        t.put("commitCaseShareVideo", VideoEndpoints::commitCaseShare);
        t.put("caseSahreWithdraw", call -> recall(call, "case_shares"));
        // self-media videos
        // The app sends no script with this check: it gives the recording settings only.
        t.put("checkMediaVideoRecord", call -> check(call, ""));
        t.put("getScriptList", VideoEndpoints::scriptList);
        t.put("getScriptDetail", call -> scriptDetail(requireScript(call)));
        t.put("modifyScriptDetail", VideoEndpoints::modifyScript);
        t.put("commitVideoUrl", VideoEndpoints::commitMedia);
        t.put("getScriptVideoList", VideoEndpoints::scriptVideoList);
        t.put("getLoadingVideoList", VideoEndpoints::loadingVideoList);
        t.put("updateLoadingStatus", VideoEndpoints::updateLoadingStatus);
    }

    // ---- data

    static JsonObject video(Endpoint.Call call) {
        JsonObject video = call.store.object("video");
        // The seed's files (the demo videos, base64) go into the file store on first use.
        JsonElement files = video.remove("files");
        if (files != null) {
            for (Map.Entry<String, JsonElement> f : files.getAsJsonObject().entrySet()) {
                call.store.files.put(f.getKey(), java.util.Base64.getDecoder().decode(f.getValue().getAsString()));
            }
            // The seed's lock ends are seconds from then, as a selection's are from its time.
            for (Map.Entry<String, JsonElement> d : obj(video, "doctors").entrySet()) {
                for (Map.Entry<String, JsonElement> e : obj(d.getValue().getAsJsonObject(), "expires").entrySet()) {
                    e.setValue(new com.google.gson.JsonPrimitive(now() + e.getValue().getAsLong()));
                }
            }
        }
        return video;
    }

    /** The doctor's own list (selected, passed...) or map, created on first use. */
    static JsonObject mine(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject doctors = obj(video(call), "doctors");
        return obj(doctors, uid);
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (v.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray a, String v) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (v.equals(a.get(i).getAsString())) {
                a.remove(i);
            }
        }
    }

    /** A link of the data: a path on this server ("/files/...") becomes its full URL. */
    static String url(String link) {
        return link.startsWith("/") ? StandInServer.baseUrl() + link : link;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject question(Endpoint.Call call, String qid) {
        for (JsonElement e : arr(video(call), "questions")) {
            if (qid.equals(Store.str(e.getAsJsonObject(), "qid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject requireQuestion(Endpoint.Call call) {
        JsonObject q = question(call, call.param("qid"));
        if (q == null) {
            throw Endpoint.fail(MSG_NO_QUESTION);
        }
        return q;
    }

    /** The doctor's answer to the question, the latest one, or null. */
    static JsonObject answerTo(Endpoint.Call call, String qid) {
        JsonObject found = null;
        for (JsonElement e : arr(mine(call), "answers")) {
            if (qid.equals(Store.str(e.getAsJsonObject(), "qid"))) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    static JsonObject answerById(Endpoint.Call call, String list, String aid) {
        for (JsonElement e : arr(mine(call), list)) {
            if (aid.equals(Store.str(e.getAsJsonObject(), "aid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A page (from 1; -1 or none gives the first) of the rows. */
    static JsonObject page(Endpoint.Call call, List<JsonObject> rows) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(call.param("page")));
        } catch (NumberFormatException ignored) {
            // first page
        }
        int size = PAGE_SIZE;
        try {
            size = Math.max(1, Integer.parseInt(call.param("page_size")));
        } catch (NumberFormatException ignored) {
            // default page size
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total_page", Math.max(1, (rows.size() + size - 1) / size));
        return d;
    }

    // ---- UGC and pharma question lists

    /** One row of the lists: the question with the doctor's state of it. */
    static JsonObject record(Endpoint.Call call, JsonObject q, JsonObject answer) {
        JsonObject r = new JsonObject();
        String qid = Store.str(q, "qid");
        r.addProperty("qid", qid);
        r.addProperty("title", Store.str(q, "title"));
        r.addProperty("has_script", q.has("has_script") ? q.get("has_script").getAsInt() : 0);
        r.addProperty("script_status", q.has("script_status") ? q.get("script_status").getAsInt() : 0);
        r.addProperty("script_content", Store.str(q, "script_content"));
        r.addProperty("hot_type", Store.str(q, "hot_type"));
        r.addProperty("hot_type_str", Store.str(q, "hot_type_str"));
        r.addProperty("follow_num", Store.str(q, "follow_num"));
        r.addProperty("dept_id", Store.str(q, "dept_id"));
        r.addProperty("disease_id", Store.str(q, "disease_id"));
        JsonObject me = mine(call);
        r.addProperty("selected", contains(arr(me, "selected"), qid));
        JsonObject expires = obj(me, "expires");
        long expire = expires.has(qid) ? expires.get(qid).getAsLong() : 0;
        r.addProperty("allot_end_time", (int) expire);
        r.addProperty("expire_seconds", (int) Math.max(0, expire - now()));
        r.addProperty("canshot", 1);
        if (answer != null) {
            for (Map.Entry<String, JsonElement> e : answer.entrySet()) {
                r.add(e.getKey(), e.getValue().deepCopy());
            }
            r.addProperty("doneType", Store.str(answer, "review_status"));
            // the pharma list shows shot_time as it comes
            r.addProperty("shot_time", UserCenterEndpoints.Endpoints.dateTime(Store.parseLong(Store.str(answer, "shot_time"))));
            r.addProperty("native_video_url", url(Store.str(answer, "native_video_url")));
            r.addProperty("online_video_url", url(Store.str(answer, "online_video_url")));
            r.addProperty("has", "1");
        }
        return r;
    }

    static boolean inPharma(JsonObject q, String pharmaId) {
        return pharmaId.equals(Store.str(q, "pharma_id"));
    }

    /** The questions not chosen, passed nor answered yet. */
    static JsonElement selectList(Endpoint.Call call, String pharmaId) {
        JsonObject me = mine(call);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(video(call), "questions")) {
            JsonObject q = e.getAsJsonObject();
            String qid = Store.str(q, "qid");
            if (inPharma(q, pharmaId) && !contains(arr(me, "selected"), qid) && !contains(arr(me, "passed"), qid)
                    && answerTo(call, qid) == null) {
                rows.add(record(call, q, null));
            }
        }
        if ("2".equals(call.param("sort"))) {
            java.util.Collections.reverse(rows);
        }
        JsonObject d = page(call, rows);
        addNums(call, d, pharmaId);
        return d;
    }

    /** The chosen questions still to be recorded, and the answers sent back (to record again). */
    static JsonElement waitList(Endpoint.Call call, String pharmaId) {
        JsonObject me = mine(call);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(me, "selected")) {
            JsonObject q = question(call, e.getAsString());
            if (q != null && inPharma(q, pharmaId)) {
                JsonObject answer = answerTo(call, Store.str(q, "qid"));
                if (answer == null || SENT_BACK.equals(Store.str(answer, "review_status"))) {
                    rows.add(record(call, q, answer));
                }
            }
        }
        JsonObject d = page(call, rows);
        addNums(call, d, pharmaId);
        return d;
    }

    /** The committed answers, of one review_status when given (1 in review ... 4 online). */
    static JsonElement doneList(Endpoint.Call call, String pharmaId) {
        String status = call.param("review_status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(mine(call), "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (!pharmaId.equals(Store.str(a, "pharma_id"))) {
                continue;
            }
            if (!status.isEmpty() && !"0".equals(status) && !status.equals(Store.str(a, "review_status"))) {
                continue;
            }
            JsonObject q = question(call, Store.str(a, "qid"));
            rows.add(record(call, q == null ? a : q, a));
        }
        java.util.Collections.reverse(rows);
        JsonObject d = page(call, rows);
        addNums(call, d, pharmaId);
        return d;
    }

    /** The counts the list tabs show (statics, review_statics, can_lock_num). */
    static void addNums(Endpoint.Call call, JsonObject d, String pharmaId) {
        JsonObject me = mine(call);
        int waitShot = 0;
        for (JsonElement e : arr(me, "selected")) {
            JsonObject q = question(call, e.getAsString());
            if (q != null && inPharma(q, pharmaId)) {
                JsonObject a = answerTo(call, e.getAsString());
                if (a == null || SENT_BACK.equals(Store.str(a, "review_status"))) {
                    waitShot++;
                }
            }
        }
        int[] byStatus = new int[5];
        for (JsonElement e : arr(me, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (pharmaId.equals(Store.str(a, "pharma_id"))) {
                int s = Integer.parseInt(Store.str(a, "review_status"));
                if (s >= 1 && s <= 4) {
                    byStatus[s]++;
                }
            }
        }
        JsonObject limits = video(call).getAsJsonObject("limits");
        int canLock = limits.get("can_lock_num").getAsInt();
        JsonObject statics = new JsonObject();
        statics.addProperty("wait_shot_num", String.valueOf(waitShot));
        statics.addProperty("wait_shot_red_notice", waitShot > 0);
        statics.addProperty("wait_shot_expire_soon", "0");
        statics.addProperty("review_shot_num", String.valueOf(byStatus[1]));
        statics.addProperty("review_shot_red_notice", byStatus[2] > 0);
        statics.addProperty("review_shot_expire_soon", "0");
        statics.addProperty("lock_time", Store.str(limits, "lock_time"));
        statics.addProperty("review_deny_lock_time", Store.str(limits, "review_deny_lock_time"));
        statics.addProperty("deny_num", String.valueOf(byStatus[2]));
        statics.addProperty("wait_num", String.valueOf(byStatus[1]));
        statics.addProperty("accept_num", String.valueOf(byStatus[3]));
        statics.addProperty("online_num", String.valueOf(byStatus[4]));
        d.add("statics", statics);
        JsonObject review = new JsonObject();
        review.addProperty("deny_num", String.valueOf(byStatus[2]));
        review.addProperty("wait_num", String.valueOf(byStatus[1]));
        review.addProperty("accept_num", String.valueOf(byStatus[3]));
        review.addProperty("online_num", String.valueOf(byStatus[4]));
        d.add("review_statics", review);
        d.addProperty("can_lock_num", String.valueOf(Math.max(0, canLock - waitShot)));
    }

    static JsonElement select(Endpoint.Call call, String pharmaId) {
        JsonObject q = requireQuestion(call);
        JsonObject me = mine(call);
        JsonArray selected = arr(me, "selected");
        String qid = Store.str(q, "qid");
        if (!contains(selected, qid)) {
            JsonObject counts = new JsonObject();
            addNums(call, counts, pharmaId);
            if (Integer.parseInt(Store.str(counts, "can_lock_num")) <= 0) {
                throw Endpoint.fail(MSG_LOCK_FULL);
            }
            selected.add(qid);
            long hours = video(call).getAsJsonObject("limits").get("lock_hours").getAsLong();
            obj(me, "expires").addProperty(qid, now() + hours * 3600);
        }
        JsonObject d = new JsonObject();
        addNums(call, d, pharmaId);
        return d.getAsJsonObject("statics");
    }

    static JsonElement unselect(Endpoint.Call call) {
        JsonObject q = requireQuestion(call);
        JsonObject me = mine(call);
        remove(arr(me, "selected"), Store.str(q, "qid"));
        obj(me, "expires").remove(Store.str(q, "qid"));
        JsonObject d = new JsonObject();
        addNums(call, d, Store.str(q, "pharma_id"));
        return d.getAsJsonObject("statics");
    }

    static JsonElement pass(Endpoint.Call call) {
        JsonObject q = requireQuestion(call);
        JsonObject me = mine(call);
        String qid = Store.str(q, "qid");
        if (!contains(arr(me, "passed"), qid)) {
            arr(me, "passed").add(qid);
        }
        remove(arr(me, "selected"), qid);
        return null;
    }

    static JsonElement expand(Endpoint.Call call) {
        JsonObject q = requireQuestion(call);
        JsonObject expires = obj(mine(call), "expires");
        String qid = Store.str(q, "qid");
        long from = Math.max(now(), expires.has(qid) ? expires.get(qid).getAsLong() : 0);
        expires.addProperty(qid, from + DAY);
        return null;
    }

    static JsonElement tellUs(Endpoint.Call call) {
        JsonObject me = mine(call);
        me.addProperty("tell_us", (me.has("tell_us") ? me.get("tell_us").getAsInt() : 0) + 1);
        return null;
    }

    /** Whether the doctor still has to see the dialog (show), and the lock rules it explains. */
    static JsonElement dialog(Endpoint.Call call, String name, boolean showed) {
        JsonObject seen = obj(mine(call), "dialogs_seen");
        if (showed) {
            seen.addProperty(name, true);
        }
        JsonObject limits = video(call).getAsJsonObject("limits");
        JsonObject d = new JsonObject();
        d.addProperty("show", !seen.has(name));
        d.addProperty("doctor_locked_num", Store.str(limits, "can_lock_num"));
        d.addProperty("new_doctor_lock_num", Store.str(limits, "can_lock_num"));
        d.addProperty("lock_time", Store.str(limits, "lock_time"));
        d.addProperty("review_deny_lock_time", Store.str(limits, "review_deny_lock_time"));
        return d;
    }

    /** The recording settings for one video: its title, time limits and beauty settings. */
    static JsonElement check(Endpoint.Call call, String title) {
        JsonObject d = video(call).getAsJsonObject("record_settings").deepCopy();
        JsonObject limits = video(call).getAsJsonObject("limits");
        for (String k : new String[]{"ugc_duration_max", "ugc_duration_min", "bingli_duration_max", "bingli_duration_min"}) {
            d.add(k, limits.get(k));
        }
        String qid = call.param("qid");
        d.addProperty("qid", qid);
        d.addProperty("title", title);
        JsonObject q = question(call, qid);
        d.addProperty("has_script", q != null && q.has("has_script") ? q.get("has_script").getAsInt() : 0);
        JsonObject answer = qid.isEmpty() ? null : answerTo(call, qid);
        d.addProperty("answer_id", answer == null ? "" : Store.str(answer, "aid"));
        // A chosen (or sent back) question with less time left than the tip limit, or none: the
        // app asks first, then extends its time (expandVideoRecordTime).
        JsonObject expires = obj(mine(call), "expires");
        long tipSeconds = limits.has("expand_tip_hours") ? limits.get("expand_tip_hours").getAsLong() * 3600 : 0;
        boolean ownQuestion = contains(arr(mine(call), "selected"), qid)
                || (answer != null && SENT_BACK.equals(Store.str(answer, "review_status")));
        long left = expires.has(qid) ? expires.get(qid).getAsLong() - now() : 0;
        if (ownQuestion && left < tipSeconds) {
            d.addProperty("msg", String.format(MSG_TIME_SHORT, limits.get("expand_tip_hours").getAsLong()));
            d.addProperty("time_show", true);
        }
        return d;
    }

    /** A recorded answer: a new one in review, or the sent-back one recorded again. */
    static JsonElement commit(Endpoint.Call call) {
        JsonObject q = requireQuestion(call);
        String pharmaId = Store.str(q, "pharma_id");
        String videoUrl = call.param("video_url");
        if (videoUrl.isEmpty()) {
            throw Endpoint.fail(MSG_NO_VIDEO);
        }
        requireLength(call, "ugc_duration_min");
        JsonObject me = mine(call);
        String qid = Store.str(q, "qid");
        JsonObject answer = answerTo(call, qid);
        if (answer == null || !SENT_BACK.equals(Store.str(answer, "review_status"))) {
            answer = new JsonObject();
            answer.addProperty("aid", "a" + (video(call).has("next_aid") ? video(call).get("next_aid").getAsLong() : 1));
            video(call).addProperty("next_aid", (video(call).has("next_aid") ? video(call).get("next_aid").getAsLong() : 1) + 1);
            answer.addProperty("qid", qid);
            answer.addProperty("pharma_id", pharmaId);
            answer.addProperty("title", Store.str(q, "title"));
            arr(me, "answers").add(answer);
        }
        answer.addProperty("review_status", IN_REVIEW);
        answer.addProperty("native_video_url", videoUrl);
        answer.addProperty("shot_video_url", videoUrl);
        answer.addProperty("video_len", call.param("video_len"));
        answer.addProperty("noise_reduction_audio_url", call.param("noise_reduction_audio_url"));
        answer.addProperty("shot_time", String.valueOf(now()));
        answer.addProperty("check_reason", "");
        answer.addProperty("notice_msg", UserCenterEndpoints.MSG_REVIEWING);
        answer.addProperty("appeal_status", false);
        answer.addProperty("appeal_content", "");
        answer.addProperty("withdraw_status", "0");
        remove(arr(me, "selected"), qid);
        obj(me, "expires").remove(qid);
        // The next chosen question of the same list still to record.
        String next = "";
        for (JsonElement e : arr(me, "selected")) {
            JsonObject nq = question(call, e.getAsString());
            if (nq != null && inPharma(nq, pharmaId) && answerTo(call, e.getAsString()) == null) {
                next = e.getAsString();
                break;
            }
        }
        call.msg = MSG_COMMITTED;
        JsonObject d = new JsonObject();
        d.addProperty("next_question_id", next);
        return d;
    }

    /** Refuses a video shorter than the minimum (seconds) of limits.&lt;minName&gt;. */
    static void requireLength(Endpoint.Call call, String minName) {
        double seconds;
        try {
            seconds = Double.parseDouble(call.param("video_len"));
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        long min = video(call).getAsJsonObject("limits").get(minName).getAsLong();
        if (seconds < min) {
            throw Endpoint.fail(String.format(MSG_TOO_SHORT, min));
        }
    }

    static JsonElement appeal(Endpoint.Call call) {
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        JsonObject a = answerById(call, "answers", call.param("answer_id"));
        if (a == null) {
            throw Endpoint.fail(MSG_NO_ANSWER);
        }
        if (!SENT_BACK.equals(Store.str(a, "review_status")) || !a.has("appeal_status")
                || !a.get("appeal_status").getAsBoolean() || !Store.str(a, "appeal_content").isEmpty()) {
            throw Endpoint.fail(MSG_NO_APPEAL);
        }
        a.addProperty("appeal_content", content);
        a.addProperty("appeal_status", true);
        a.addProperty("appeal_num", (a.has("appeal_num") ? a.get("appeal_num").getAsInt() : 0) + 1);
        call.msg = UserCenterEndpoints.MSG_APPEAL_OK;
        JsonObject d = new JsonObject();
        d.addProperty("appeal_notice", UserCenterEndpoints.MSG_APPEAL_OK);
        return d;
    }

    /** A request to take back a committed video: withdraw_status 1 (asked), with the reason. */
    static JsonElement recall(Endpoint.Call call, String list) {
        String reason = call.param("reason").trim();
        if (reason.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        JsonObject a = answerById(call, list, call.param("answer_id"));
        if (a == null) {
            throw Endpoint.fail(MSG_NO_ANSWER);
        }
        if (!"0".equals(Store.str(a, "withdraw_status"))) {
            throw Endpoint.fail(MSG_NO_RECALL);
        }
        a.addProperty("withdraw_status", "1");
        a.addProperty("withdraw_reason", reason);
        a.addProperty("withdraw_refuse", "");
        call.msg = MSG_RECALL_OK;
        JsonObject d = new JsonObject();
        d.addProperty("content", MSG_RECALL_OK);
        return d;
    }

    /** The answers sent back, for the list's notice dialog. */
    static JsonElement ugcTips(Endpoint.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(mine(call), "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (SENT_BACK.equals(Store.str(a, "review_status")) && Store.str(a, "pharma_id").isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("ugc_question_title", Store.str(a, "title"));
                item.addProperty("id", Store.str(a, "aid").replaceAll("\\D", "").isEmpty() ? 0
                        : Integer.parseInt(Store.str(a, "aid").replaceAll("\\D", "")));
                list.add(item);
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("sign", list.size() > 0 ? 1 : 0);
        d.addProperty("desc", Store.str(video(call).getAsJsonObject("summary"), "return_desc"));
        d.addProperty("special", "");
        return d;
    }

    static JsonElement questionScript(Endpoint.Call call) {
        JsonObject q = requireQuestion(call);
        JsonObject d = new JsonObject();
        d.addProperty("id", Store.str(q, "qid"));
        d.addProperty("title", Store.str(q, "title"));
        d.addProperty("script_content", Store.str(q, "script_content"));
        // The pharma screens edit the script as media_script and show its time as script_time.
        d.addProperty("media_script", Store.str(q, "script_content"));
        d.addProperty("script_status", q.has("script_status") ? q.get("script_status").getAsInt() : 0);
        String updated = updated(q);
        d.addProperty("update_time", updated);
        d.addProperty("updated", updated);
        d.addProperty("script_time", updated);
        return d;
    }

    /** The update_time (seconds) of a script as the screens show it, "" when none. */
    static String updated(JsonObject script) {
        long at = Store.parseLong(Store.str(script, "update_time"));
        return at <= 0 ? "" : UserCenterEndpoints.Endpoints.dateTime(at);
    }

    static JsonElement modifyQuestionScript(Endpoint.Call call) {
        JsonObject q = requireQuestion(call);
        String content = call.param("script_content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        q.addProperty("script_content", content);
        q.addProperty("has_script", 1);
        q.addProperty("script_status", 2);
        q.addProperty("update_time", String.valueOf(now()));
        return questionScript(call);
    }

    /** The pharma companies with the number of their questions waiting, and the UGC entry. */
    static JsonElement pharmaList(Endpoint.Call call) {
        JsonArray pharma = new JsonArray();
        for (JsonElement e : arr(video(call), "pharma")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonObject counts = new JsonObject();
            addNums(call, counts, Store.str(p, "id"));
            p.addProperty("notice_count", Integer.parseInt(Store.str(counts.getAsJsonObject("statics"), "deny_num")));
            pharma.add(p);
        }
        JsonObject counts = new JsonObject();
        addNums(call, counts, "");
        JsonObject ugc = new JsonObject();
        ugc.addProperty("id", "0");
        ugc.addProperty("name", Store.str(video(call).getAsJsonObject("summary"), "ugc_name"));
        ugc.addProperty("notice_count", Integer.parseInt(Store.str(counts.getAsJsonObject("statics"), "deny_num")));
        ugc.addProperty("type", 0);
        JsonObject d = new JsonObject();
        d.add("pharma", pharma);
        d.add("ugc", ugc);
        return d;
    }

    // ---- case share

    static JsonElement checkCaseShare(Endpoint.Call call) {
        JsonObject d = (JsonObject) check(call, Store.str(video(call).getAsJsonObject("case_share"), "title"));
        JsonObject cs = video(call).getAsJsonObject("case_share");
        JsonObject seen = obj(mine(call), "dialogs_seen");
        d.addProperty("video_study_status", !seen.has("case_helper"));
        d.addProperty("video_study_url", url(Store.str(cs, "example_link")));
        d.addProperty("video_vertical_study_url", url(Store.str(cs, "example_link")));
        d.addProperty("video_seq_title", Store.str(cs, "title"));
        d.addProperty("today_format", UserCenterEndpoints.Endpoints.day(now()));
        d.addProperty("direction", Store.str(cs, "direction"));
        d.addProperty("is_switch", true);
        return d;
    }

    static JsonElement commitCaseShare(Endpoint.Call call) {
        String videoUrl = call.param("video_url");
        if (videoUrl.isEmpty()) {
            throw Endpoint.fail(MSG_NO_VIDEO);
        }
        JsonObject me = mine(call);
        String aid = call.param("aid");
        JsonObject share = aid.isEmpty() ? null : answerById(call, "case_shares", aid);
        if (share == null) {
            share = new JsonObject();
            long n = video(call).has("next_case") ? video(call).get("next_case").getAsLong() : 1;
            video(call).addProperty("next_case", n + 1);
            share.addProperty("aid", String.valueOf(n));
            arr(me, "case_shares").add(share);
        }
        share.addProperty("title", Store.str(video(call).getAsJsonObject("case_share"), "title"));
        share.addProperty("native_video_url", videoUrl);
        share.addProperty("video_litpic", call.param("video_litpic"));
        share.addProperty("direction", call.param("direction"));
        share.addProperty("video_len", call.param("video_len"));
        share.addProperty("review_status", IN_REVIEW);
        share.addProperty("withdraw_status", 0);
        share.addProperty("shot_time", now());
        call.msg = "病例分享已提交，请等待审核";
        JsonObject d = new JsonObject();
        d.addProperty("next_question_id", "");
        return d;
    }

    // ---- self-media

    static JsonObject requireScript(Endpoint.Call call) {
        String id = call.param("id");
        for (JsonElement e : arr(video(call), "scripts")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw Endpoint.fail(MSG_NO_QUESTION);
    }

    static JsonObject scriptDetail(JsonObject s) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "title", "media_script", "script_time", "make_type"}) {
            d.addProperty(k, Store.str(s, k));
        }
        d.addProperty("update_time", updated(s));
        d.addProperty("script_status", s.has("script_status") ? s.get("script_status").getAsInt() : 2);
        d.addProperty("script_content", Store.str(s, "media_script"));
        d.addProperty("updated", s.has("updated") && s.get("updated").getAsBoolean());
        return d;
    }

    /** The scripts not recorded yet (or sent back). */
    static JsonElement scriptList(Endpoint.Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(video(call), "scripts")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject v = mediaVideo(call, Store.str(s, "id"));
            if (v == null || "2".equals(Store.str(v, "review_status"))) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"id", "title", "make_type"}) {
                    r.addProperty(k, Store.str(s, k));
                }
                r.addProperty("update_time", updated(s));
                rows.add(r);
            }
        }
        return page(call, rows);
    }

    static JsonElement modifyScript(Endpoint.Call call) {
        JsonObject s = requireScript(call);
        String script = call.param("media_script").trim();
        if (script.isEmpty()) {
            throw Endpoint.fail(MSG_EMPTY);
        }
        s.addProperty("media_script", script);
        s.addProperty("updated", true);
        s.addProperty("update_time", String.valueOf(now()));
        return scriptDetail(s);
    }

    static JsonObject mediaVideo(Endpoint.Call call, String id) {
        for (JsonElement e : arr(mine(call), "media_videos")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A recorded self-media video: in review (review_status 1). */
    static JsonElement commitMedia(Endpoint.Call call) {
        JsonObject s = requireScript(call);
        String videoUrl = call.param("video_url");
        if (videoUrl.isEmpty()) {
            throw Endpoint.fail(MSG_NO_VIDEO);
        }
        JsonObject v = mediaVideo(call, Store.str(s, "id"));
        if (v == null) {
            v = new JsonObject();
            v.addProperty("id", Store.str(s, "id"));
            arr(mine(call), "media_videos").add(v);
        }
        v.addProperty("title", Store.str(s, "title"));
        v.addProperty("media_script", Store.str(s, "media_script"));
        v.addProperty("native_video_url", videoUrl);
        v.addProperty("video_litpic", call.param("video_litpic"));
        v.addProperty("source_duration", call.param("video_len"));
        v.addProperty("shot_time", now());
        v.addProperty("review_time", 0);
        v.addProperty("review_status", "1");
        v.add("reason_text", new JsonArray());
        JsonObject d = new JsonObject();
        d.addProperty("next_question_id", "");
        return d;
    }

    static JsonElement scriptVideoList(Endpoint.Call call) {
        String status = call.param("review_status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(mine(call), "media_videos")) {
            JsonObject v = e.getAsJsonObject();
            if (status.isEmpty() || status.equals(Store.str(v, "review_status"))) {
                rows.add(v.deepCopy());
            }
        }
        return page(call, rows);
    }

    /** The finished (online) videos to download: download_status 1 not yet, 2 done. */
    static JsonElement loadingVideoList(Endpoint.Call call) {
        String status = call.param("download_status");
        JsonObject downloaded = obj(mine(call), "downloaded");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(video(call), "finished")) {
            JsonObject f = e.getAsJsonObject();
            boolean done = downloaded.has(Store.str(f, "id"));
            if (status.isEmpty() || ("2".equals(status)) == done) {
                JsonObject row = f.deepCopy();
                row.addProperty("online_video_url", url(Store.str(f, "online_video_url")));
                rows.add(row);
            }
        }
        return page(call, rows);
    }

    static JsonElement updateLoadingStatus(Endpoint.Call call) {
        String id = call.param("id");
        for (JsonElement e : arr(video(call), "finished")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                obj(mine(call), "downloaded").addProperty(id, now());
                return null;
            }
        }
        throw Endpoint.fail(MSG_NO_ANSWER);
    }

    // ---- the object store

    static void serveOss(HttpServer server) {
        server.createContext(OSS, VideoEndpoints::serveObject);
    }

    /** Keeps the bytes as an object of the store; gives its key in Store.files. */
    static String objectKey(String bucket, String key) {
        return "oss/" + bucket + "/" + key;
    }

    /**
     * No Authorization header or signature is read here. A bucket that was never written to is
     * listed as empty. OSS, unlike this stub, refuses an unsigned request to a private bucket with
     * AccessDenied and answers NoSuchBucket for a bucket that does not exist.
     */
    private static void serveObject(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(OSS.length());
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            String method = exchange.getRequestMethod();
            Store s = StandInServer.store();
            if ("PUT".equals(method) && !key.isEmpty()) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                synchronized (s) {
                    // Only the bytes are kept. The Content-Type and other headers sent with the
                    // PUT are dropped, unlike OSS, which stores them with the object.
                    s.files.put(objectKey(bucket, key), body);
                }
                // This ETag is Java's array hash of the body in hex. OSS gives the MD5 of the
                // content as the ETag of an object from a simple PUT, so a client comparing it to
                // its own MD5 sees a mismatch here.
                exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (("GET".equals(method) || "HEAD".equals(method)) && !key.isEmpty()) {
                byte[] body;
                synchronized (s) {
                    body = s.files.get(objectKey(bucket, key));
                }
                if (body == null) {
                    send(exchange, 404, "application/xml", error("NoSuchKey", key));
                } else {
                    // Every object comes back as application/octet-stream, whole and with 200, and
                    // any Range header is ignored. OSS returns the stored Content-Type and answers
                    // a Range request with 206 and only the asked bytes.
                    send(exchange, 200, "application/octet-stream", "HEAD".equals(method) ? new byte[0] : body);
                }
            } else if ("DELETE".equals(method) && !key.isEmpty()) {
                synchronized (s) {
                    s.files.remove(objectKey(bucket, key));
                }
                send(exchange, 204, "text/plain", new byte[0]);
            } else if ("GET".equals(method)) {
                // Only the prefix parameter is read. Marker, max-keys and delimiter are ignored,
                // so every matching key comes in one response with IsTruncated false. OSS returns
                // at most max-keys entries, sets IsTruncated and NextMarker when there are more,
                // and groups keys under CommonPrefixes when a delimiter is given.
                send(exchange, 200, "application/xml", list(s, bucket, query(exchange, "prefix")));
            } else {
                send(exchange, 405, "text/plain", method.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] list(Store s, String bucket, String prefix) {
        String base = objectKey(bucket, "");
        Map<String, Integer> objects = new TreeMap<>();
        synchronized (s) {
            for (Map.Entry<String, byte[]> e : s.files.entrySet()) {
                if (e.getKey().startsWith(base + prefix)) {
                    objects.put(e.getKey().substring(base.length()), e.getValue().length);
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>")
                .append(escape(bucket)).append("</Name><Prefix>").append(escape(prefix))
                .append("</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys><Delimiter></Delimiter><IsTruncated>false</IsTruncated>");
        for (Map.Entry<String, Integer> o : objects.entrySet()) {
            // Every entry gets the same fixed LastModified and an ETag of "0", and only Size is
            // the object's own. OSS gives each object its own modification time and ETag, so a
            // client that syncs by either value sees no change here.
            xml.append("<Contents><Key>").append(escape(o.getKey())).append("</Key><LastModified>2024-01-01T00:00:00.000Z</LastModified>")
                    .append("<ETag>\"0\"</ETag><Type>Normal</Type><Size>").append(o.getValue())
                    .append("</Size><StorageClass>Standard</StorageClass></Contents>");
        }
        xml.append("</ListBucketResult>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String code, String key) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + escape(key)
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String q = exchange.getRequestURI().getRawQuery();
        if (q == null) {
            return "";
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
