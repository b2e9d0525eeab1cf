/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of the
 * workstation home (user status cells, banners, notices, configs) and of answering patients'
 * questions by voice and by text (summaries, question lists by disease, search, passing, checking,
 * answering, the required questions and their texts, the doctor's diseases, the audition, red
 * packet and feedback), the voice library and new knowledge, and the share page.
 * The data live in the Store under "answers" (the seed's questions, diseases, notices...), each
 * doctor's own part under "answers"."states"."<uid>": the chosen diseases, the answers made, the
 * questions passed, the required texts changed, the feedback and the knowledge recorded.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handlers by API method name (cn.fenvatec.app.api.AppCBSApi), with the parameters their callers
 * put in b and the data their result classes read. A question is open for a doctor until that
 * doctor answers or passes it.
 */
public final class AnswerEndpoints {
    public static final String MSG_NO_QUESTION = "问题不存在";
    public static final String MSG_QUESTION_CLOSED = "该问题已回答或已跳过";
    public static final String MSG_NOT_UPLOADED = "录音文件未上传成功，请重新提交";
    public static final String MSG_NO_ANSWER = "回答不存在";
    public static final String MSG_CONTENT_LENGTH = "回答字数需在%d到%d之间";
    public static final String MSG_CONTENT_EMPTY = "请填写回答内容";
    public static final String MSG_NO_DISE = "请选择疾病";
    public static final String MSG_UNKNOWN_DISE = "疾病不存在";
    public static final String MSG_TITLE_EMPTY = "请填写标题";
    public static final String MSG_ANSWERED = "回答已提交，请等待审核";

    /** Answer states, as the answer lists show them. */
    public static final int ANSWER_REVIEWING = 1;

    private AnswerEndpoints() {
    }

    /**
     * Sets a field of the user status (getUserStatus) of the account of the phone, as the
     * service's staff do: is_appoint (the required questions first), bingli_auth, answerauth...
     */
    public static void setUserStatusField(String phone, String field, Object value) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            if (user == null) {
                throw new IllegalArgumentException("no account with phone " + phone);
            }
            if (value instanceof Number) {
                Store.profile(user).addProperty(field, (Number) value);
            } else {
                Store.profile(user).addProperty(field, String.valueOf(value));
            }
        }
    }

    /** A copy of the own part (see state) of the doctor of the phone: what the app has sent. */
    public static JsonObject stateOf(String phone) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            if (user == null) {
                throw new IllegalArgumentException("no account with phone " + phone);
            }
            return state(s, user).deepCopy();
        }
    }

    static void register(Map<String, Endpoint> table) {
        // home
        table.put("getVideoRecordConfig", call -> {
            call.requireUser();
            return seed(call).getAsJsonArray("video_record_config").deepCopy();
        });
        table.put("getCaseShareConfig", AnswerEndpoints::getCaseShareConfig);
        table.put("getBanners", AnswerEndpoints::getBanners);
        table.put("getNotices", AnswerEndpoints::getNotices);
        table.put("getAnswerTipNums", AnswerEndpoints::getAnswerTipNums);
        // answering
        table.put("getAnswerSummary", AnswerEndpoints::getAnswerSummary);
        table.put("getAnswerSummaryRequired", AnswerEndpoints::getAnswerSummaryRequired);
        table.put("getQuestionList", call -> questionList(call, "voice"));
        table.put("getVoiceList", call -> questionList(call, "voice"));
        table.put("getTextQuestionList", call -> questionList(call, "text"));
        table.put("getSearchQuestionList", call -> questionList(call, "voice"));
        table.put("getSearchTextQuestionList", call -> questionList(call, "text"));
        table.put("getQuestionListRequired", AnswerEndpoints::getQuestionListRequired);
        table.put("getQuestionRedPacketInfos", AnswerEndpoints::getQuestionRedPacketInfos);
        table.put("isCheckVideoAuth", AnswerEndpoints::isCheckVideoAuth);
        table.put("getUserAudition", AnswerEndpoints::getUserAudition);
        table.put("commitUserAudition", AnswerEndpoints::commitUserAudition);
        table.put("passQuestion", call -> pass(call, "voice", "qid"));
        table.put("passTextQuestion", call -> pass(call, "text", "question_id"));
        table.put("checkTextQuestion", AnswerEndpoints::checkTextQuestion);
        table.put("addAnswer", AnswerEndpoints::addAnswer);
        table.put("addTextAnswer", AnswerEndpoints::addTextAnswer);
        table.put("commitAnswerContentRequired", AnswerEndpoints::commitAnswerContentRequired);
        table.put("sendQuestionFeedback", AnswerEndpoints::sendFeedback);
        table.put("sendVoiceFeedback", AnswerEndpoints::sendFeedback);
        // diseases
        table.put("getDoctorDise", AnswerEndpoints::getDoctorDise);
        table.put("getDoctorLikeDise", AnswerEndpoints::getDoctorLikeDise);
        table.put("setDoctorDise", AnswerEndpoints::setDoctorDise);
        table.put("searchDise", AnswerEndpoints::searchDise);
        // new knowledge, share
        table.put("getUserAnswerAmount", AnswerEndpoints::getUserAnswerAmount);
        table.put("addOutpatient", AnswerEndpoints::addOutpatient);
        table.put("getShareDetail", AnswerEndpoints::getShareDetail);
    }

    // ---- the data

    private static JsonObject seed(Endpoint.Call call) {
        return call.store.object("answers");
    }

    /**
     * The doctor's own part: "dises" (ids), "answers", "passed" (question ids), "audition" (1 once
     * the tip was closed), "required_content" (question id -> text), "feedback", "knowledge".
     */
    public static JsonObject state(Store store, JsonObject user) {
        JsonObject states = store.object("answers").getAsJsonObject("states");
        if (states == null) {
            states = new JsonObject();
            store.object("answers").add("states", states);
        }
        String uid = Store.str(user, "uid");
        JsonObject state = states.getAsJsonObject(uid);
        if (state == null) {
            state = new JsonObject();
            state.add("dises", store.object("answers").getAsJsonArray("default_dises").deepCopy());
            states.add(uid, state);
        }
        for (String list : new String[]{"dises", "answers", "passed", "feedback", "knowledge"}) {
            if (!state.has(list)) {
                state.add(list, new JsonArray());
            }
        }
        if (!state.has("required_content")) {
            state.add("required_content", new JsonObject());
        }
        return state;
    }

    private static JsonObject state(Endpoint.Call call) {
        return state(call.store, call.requireUser());
    }

    private static JsonArray questions(Endpoint.Call call) {
        return seed(call).getAsJsonArray("questions");
    }

    private static JsonObject question(Endpoint.Call call, String id) {
        for (JsonElement e : questions(call)) {
            if (!id.isEmpty() && id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject requiredQuestion(Endpoint.Call call, String id) {
        for (JsonElement e : seed(call).getAsJsonArray("required_questions")) {
            if (!id.isEmpty() && id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject answerTo(JsonObject state, String questionId) {
        for (JsonElement e : state.getAsJsonArray("answers")) {
            if (questionId.equals(Store.str(e.getAsJsonObject(), "qid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * One of the doctor's answers of the type by id: made in the app (the state's), or earlier
     * (the user centre's seed answers of the doctor's uid, method for type).
     */
    private static JsonObject answerById(Endpoint.Call call, JsonObject state, String answerId, String type) {
        for (JsonElement e : state.getAsJsonArray("answers")) {
            if (answerId.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        JsonArray earlier = call.store.object("usercenter").getAsJsonArray("answers");
        String uid = Store.str(call.requireUser(), "uid");
        for (JsonElement e : earlier == null ? new JsonArray() : earlier) {
            JsonObject a = e.getAsJsonObject();
            if (answerId.equals(Store.str(a, "id")) && uid.equals(Store.str(a, "uid")) && type.equals(Store.str(a, "method"))) {
                return a;
            }
        }
        return null;
    }

    private static boolean isOpen(JsonObject state, JsonObject question) {
        String id = Store.str(question, "id");
        return answerTo(state, id) == null && !contains(state.getAsJsonArray("passed"), id);
    }

    /**
     * The open questions of the type in the keyword: "0" (the list's "All" page) any disease, "1"
     * (its "Subscribed" page) the doctor's diseases, else the disease of that id; no keyword ("" or
     * "-1") the doctor's diseases, or any disease when anyDisease.
     */
    private static List<JsonObject> openQuestions(Endpoint.Call call, JsonObject state, String type, String keyword, boolean anyDisease) {
        boolean none = keyword.isEmpty() || "-1".equals(keyword);
        boolean any = "0".equals(keyword) || (none && anyDisease);
        boolean mine = "1".equals(keyword) || (none && !anyDisease);
        JsonArray dises = state.getAsJsonArray("dises");
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : questions(call)) {
            JsonObject q = e.getAsJsonObject();
            String dise = Store.str(q, "keyword_id");
            boolean inKeyword = any || (mine ? contains(dises, dise) : keyword.equals(dise));
            if (type.equals(Store.str(q, "type")) && inKeyword && isOpen(state, q)) {
                open.add(q);
            }
        }
        return open;
    }

    private static int pageSize(Endpoint.Call call) {
        int size = (int) Store.parseLong(Store.str(seed(call), "page_size"));
        return size > 0 ? size : 10;
    }

    private static int page(Endpoint.Call call) {
        return Math.max(1, (int) Store.parseLong(call.param("page")));
    }

    private static JsonArray pageOf(List<JsonObject> items, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
            list.add(items.get(i).deepCopy());
        }
        return list;
    }

    private static double amount(JsonObject o) {
        try {
            return Double.parseDouble(Store.str(o, "amount"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }

    private static String nextAnswerId(JsonObject state) {
        long max = 9000;
        for (JsonElement e : state.getAsJsonArray("answers")) {
            max = Math.max(max, Store.parseLong(Store.str(e.getAsJsonObject(), "id")));
        }
        for (JsonElement e : state.getAsJsonArray("knowledge")) {
            max = Math.max(max, Store.parseLong(Store.str(e.getAsJsonObject(), "id")));
        }
        return String.valueOf(max + 1);
    }

    private static String baseUrl() {
        String base = StandInServer.baseUrl();
        return base == null ? "" : base;
    }

    // ---- home

    /** The lines of the case-share (病例分享) tip: the seed's video.case_share.config. */
    static JsonElement getCaseShareConfig(Endpoint.Call call) {
        call.requireUser();
        JsonObject caseShare = call.store.object("video").getAsJsonObject("case_share");
        JsonElement config = caseShare == null ? null : caseShare.get("config");
        return config != null && config.isJsonArray() ? config.deepCopy() : new JsonArray();
    }

    /** SP.fetchBanners: the banners, location 1 in the middle of the home and 2 at its bottom. */
    static JsonElement getBanners(Endpoint.Call call) {
        call.requireUser();
        JsonArray banners = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("url", baseUrl() + "/h5/" + Store.str(b, "page"));
            banners.add(b);
        }
        return banners;
    }

    /** WSNoticeListFragment: type and page; each notice's url is its page. */
    static JsonElement getNotices(Endpoint.Call call) {
        call.requireUser();
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("url", baseUrl() + "/h5/" + Store.str(n, "page"));
            notices.add(n);
        }
        return pageOf(notices, page(call), pageSize(call));
    }

    /** SP.fetchAnswerTipNums: how many voice and text questions are open for the doctor. */
    static JsonElement getAnswerTipNums(Endpoint.Call call) {
        JsonObject state = state(call);
        int voice = openQuestions(call, state, "voice", "", false).size();
        int text = openQuestions(call, state, "text", "", false).size();
        long lastNotice = 0;
        for (JsonElement e : seed(call).getAsJsonArray("notices")) {
            lastNotice = Math.max(lastNotice, Store.parseLong(Store.str(e.getAsJsonObject(), "notice_time")));
        }
        JsonObject data = new JsonObject();
        data.addProperty("voice_num", voice);
        data.addProperty("characters_num", text);
        data.addProperty("outpatient_num", 0);
        data.addProperty("total_num", voice + text);
        data.addProperty("last_notice_time", lastNotice);
        data.addProperty("interest_notice_time", 0);
        data.addProperty("popularization_value", state.getAsJsonArray("knowledge").size());
        return data;
    }

    // ---- summaries and lists

    /** WSAnswerSummaryFragment: doctor_id and type (1 text, 2 voice): the doctor's answers of the type. */
    static JsonElement getAnswerSummary(Endpoint.Call call) {
        JsonObject state = state(call);
        String type = "1".equals(call.param("type")) ? "text" : "voice";
        int count = 0;
        double profit = 0;
        for (JsonElement e : state.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (type.equals(Store.str(a, "type"))) {
                count++;
                profit += amount(a);
            }
        }
        JsonObject summary = seed(call).getAsJsonObject("summary");
        JsonObject data = new JsonObject();
        data.addProperty("current_doctor_answered_num", String.valueOf(count));
        data.addProperty("answer_profit", money(profit));
        data.addProperty("answer_price", Store.str(summary, "answer_price"));
        data.addProperty("answer_passrate", Store.str(summary, "answer_passrate"));
        data.addProperty("over_rank", Store.str(summary, "over_rank"));
        data.addProperty("answer_invalid_count", "0");
        data.addProperty("required_amount", Store.str(summary, "required_amount"));
        data.addProperty("required_voice_num", String.valueOf(openRequired(call, state).size()));
        return data;
    }

    /** WSAnswerSummaryRequiredFragment: the required questions still to answer and their reward. */
    static JsonElement getAnswerSummaryRequired(Endpoint.Call call) {
        return getAnswerSummary(call);
    }

    private static List<JsonObject> openRequired(Endpoint.Call call, JsonObject state) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("required_questions")) {
            if (answerTo(state, Store.str(e.getAsJsonObject(), "id")) == null) {
                open.add(e.getAsJsonObject());
            }
        }
        return open;
    }

    /**
     * The question lists (QuestionListResult): doctor_id, keyword_id (a page of the list, or the
     * disease a search found) and page.
     */
    static JsonElement questionList(Endpoint.Call call, String type) {
        JsonObject state = state(call);
        List<JsonObject> open = openQuestions(call, state, type, call.param("keyword_id"), false);
        int size = pageSize(call);
        double profit = 0;
        for (JsonObject q : open) {
            profit += amount(q);
        }
        JsonObject data = new JsonObject();
        data.add("list", pageOf(open, page(call), size));
        data.addProperty("totalPage", (open.size() + size - 1) / size);
        data.addProperty("answer_count", String.valueOf(open.size()));
        data.addProperty("answer_profit", money(profit));
        data.addProperty("free", 0);
        data.addProperty("data_count", false);
        data.addProperty("invit_act_open", 0);
        return data;
    }

    /** WSQuestionListRequiredFragment: the required questions with their (changed) texts. */
    static JsonElement getQuestionListRequired(Endpoint.Call call) {
        JsonObject state = state(call);
        JsonObject changed = state.getAsJsonObject("required_content");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("required_questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            String id = Store.str(q, "id");
            if (changed.has(id)) {
                q.addProperty("content", changed.get(id).getAsString());
            }
            q.addProperty("answer_status", answerTo(state, id) == null ? 0 : 1);
            all.add(q);
        }
        int size = pageSize(call);
        JsonObject data = new JsonObject();
        data.add("list", pageOf(all, page(call), size));
        data.addProperty("totalPage", (all.size() + size - 1) / size);
        data.addProperty("answer_count", String.valueOf(openRequired(call, state).size()));
        return data;
    }

    /** The red packet of answering: the doctor's answers against the next step. */
    static JsonElement getQuestionRedPacketInfos(Endpoint.Call call) {
        JsonObject state = state(call);
        JsonObject packet = seed(call).getAsJsonObject("red_packet").deepCopy();
        int answered = state.getAsJsonArray("answers").size();
        int step = (int) Store.parseLong(Store.str(packet, "reached_answer_num"));
        int diff = Math.max(0, step - answered);
        packet.addProperty("answer_num", String.valueOf(answered));
        packet.addProperty("diff_answer_num", String.valueOf(diff));
        packet.addProperty("progress_text", String.format(Store.str(packet, "progress_text"), diff));
        return packet;
    }

    // ---- checks

    static JsonElement isCheckVideoAuth(Endpoint.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("is_need_video_authen", Store.str(Store.profile(call.requireUser()), "is_need_video_authen"));
        return data;
    }

    /** is_audition 0 shows the tip of the recording test until the doctor closes it. */
    static JsonElement getUserAudition(Endpoint.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("is_audition", (int) Store.parseLong(Store.str(state(call), "audition")));
        return data;
    }

    static JsonElement commitUserAudition(Endpoint.Call call) {
        state(call).addProperty("audition", 1);
        return getUserAudition(call);
    }

    /** WSAnswerWithTextFragment: question_id: the text question must still be open for the doctor. */
    static JsonElement checkTextQuestion(Endpoint.Call call) {
        JsonObject state = state(call);
        JsonObject q = question(call, call.param("question_id"));
        if (q == null || !"text".equals(Store.str(q, "type"))) {
            throw Endpoint.fail(MSG_NO_QUESTION);
        }
        if (!isOpen(state, q)) {
            throw Endpoint.fail(MSG_QUESTION_CLOSED);
        }
        return null;
    }

    /**
     * passQuestion (qid) and passTextQuestion (question_id), with keyword_id: the question is
     * passed; the next open one of the keyword comes back (empty when none is left).
     */
    static JsonElement pass(Endpoint.Call call, String type, String idParam) {
        JsonObject state = state(call);
        JsonObject q = question(call, call.param(idParam));
        if (q == null || !type.equals(Store.str(q, "type"))) {
            throw Endpoint.fail(MSG_NO_QUESTION);
        }
        if (!isOpen(state, q)) {
            throw Endpoint.fail(MSG_QUESTION_CLOSED);
        }
        state.getAsJsonArray("passed").add(Store.str(q, "id"));
        List<JsonObject> next = openQuestions(call, state, type, call.param("keyword_id"), true);
        JsonObject data = new JsonObject();
        if (!next.isEmpty()) {
            data.addProperty("id", Store.str(next.get(0), "id"));
            data.addProperty("title", Store.str(next.get(0), "title"));
            data.addProperty("seek_count", Store.str(next.get(0), "seek_count"));
        }
        return data;
    }

    // ---- answers

    /**
     * The voice answers (WSAnswerWithVoiceReviewFragment, the required and re-recorded ones, the
     * voice library): questionId, answerId (an answer of the doctor's to record again), localId
     * (the uploaded recording's URL), source_voice_len, voice_size, voice_average_db, content.
     */
    static JsonElement addAnswer(Endpoint.Call call) {
        JsonObject state = state(call);
        String questionId = call.param("questionId");
        JsonObject q = question(call, questionId);
        boolean required = false;
        if (q == null) {
            q = requiredQuestion(call, questionId);
            required = q != null;
        }
        if (q == null || (!required && !"voice".equals(Store.str(q, "type")))) {
            throw Endpoint.fail(MSG_NO_QUESTION);
        }
        String localId = call.param("localId");
        if (localId.isEmpty() || FileEndpoints.file(localId) == null) {
            throw Endpoint.fail(MSG_NOT_UPLOADED);
        }
        JsonObject answer;
        String answerId = call.param("answerId");
        if (!answerId.isEmpty()) {
            answer = answerById(call, state, answerId, "voice");
            if (answer == null || !questionId.equals(Store.str(answer, "qid"))) {
                throw Endpoint.fail(MSG_NO_ANSWER);
            }
        } else {
            if (!isOpen(state, q)) {
                throw Endpoint.fail(MSG_QUESTION_CLOSED);
            }
            answer = newAnswer(state, q, "voice");
            if (required) {
                answer.addProperty("is_required", 1);
            }
        }
        // an answer recorded again goes back to review with its new recording
        if (answer.has("source_voice_url")) {
            answer.addProperty("source_voice_url", localId);
            answer.addProperty("source_voice_len", call.param("source_voice_len"));
        }
        answer.addProperty("refuse_type", 0);
        answer.addProperty("can_reset", 0);
        answer.addProperty("local_id", localId);
        answer.addProperty("voice_len", call.param("source_voice_len"));
        answer.addProperty("voice_size", call.param("voice_size"));
        answer.addProperty("voice_average_db", call.param("voice_average_db"));
        answer.addProperty("content", call.param("content"));
        answer.addProperty("voice_status", ANSWER_REVIEWING);
        answer.addProperty("ut", System.currentTimeMillis() / 1000);
        call.msg = MSG_ANSWERED;
        return null;
    }

    /** WSAnswerWithTextFragment: questionId, content (within the question's word range), answerId to change one. */
    static JsonElement addTextAnswer(Endpoint.Call call) {
        JsonObject state = state(call);
        String questionId = call.param("questionId");
        JsonObject q = question(call, questionId);
        if (q == null || !"text".equals(Store.str(q, "type"))) {
            throw Endpoint.fail(MSG_NO_QUESTION);
        }
        String content = call.param("content").trim();
        int min = (int) Store.parseLong(Store.str(q, "min_words_num"));
        int max = (int) Store.parseLong(Store.str(q, "max_words_num"));
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_CONTENT_EMPTY);
        }
        int length = content.codePointCount(0, content.length());
        if ((min > 0 && length < min) || (max > 0 && length > max)) {
            throw Endpoint.fail(String.format(MSG_CONTENT_LENGTH, min, max));
        }
        JsonObject answer;
        String answerId = call.param("answerId");
        if (!answerId.isEmpty()) {
            answer = answerById(call, state, answerId, "text");
            if (answer == null || !questionId.equals(Store.str(answer, "qid"))) {
                throw Endpoint.fail(MSG_NO_ANSWER);
            }
        } else {
            if (!isOpen(state, q)) {
                throw Endpoint.fail(MSG_QUESTION_CLOSED);
            }
            answer = newAnswer(state, q, "text");
        }
        answer.addProperty("refuse_type", 0);
        answer.addProperty("can_reset", 0);
        answer.addProperty("content", content);
        answer.addProperty("voice_status", ANSWER_REVIEWING);
        answer.addProperty("ut", System.currentTimeMillis() / 1000);
        call.msg = MSG_ANSWERED;
        return null;
    }

    private static JsonObject newAnswer(JsonObject state, JsonObject question, String type) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", nextAnswerId(state));
        answer.addProperty("qid", Store.str(question, "id"));
        answer.addProperty("type", type);
        answer.addProperty("title", Store.str(question, "title"));
        answer.addProperty("amount", Store.str(question, "amount"));
        answer.addProperty("ct", System.currentTimeMillis() / 1000);
        state.getAsJsonArray("answers").add(answer);
        return answer;
    }

    /** WSAnswerRequiredDetailChangeFragment: qid and the new text to read out. */
    static JsonElement commitAnswerContentRequired(Endpoint.Call call) {
        JsonObject state = state(call);
        String qid = call.param("qid");
        if (requiredQuestion(call, qid) == null) {
            throw Endpoint.fail(MSG_NO_QUESTION);
        }
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_CONTENT_EMPTY);
        }
        state.getAsJsonObject("required_content").addProperty(qid, content);
        JsonObject data = new JsonObject();
        data.addProperty("content", content);
        return data;
    }

    /** sendQuestionFeedback / sendVoiceFeedback: the topics (content) the doctor asks questions for. */
    static JsonElement sendFeedback(Endpoint.Call call) {
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_CONTENT_EMPTY);
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("content", content);
        feedback.addProperty("position", call.param("position"));
        feedback.addProperty("ct", System.currentTimeMillis() / 1000);
        state(call).getAsJsonArray("feedback").add(feedback);
        call.msg = "感谢您的反馈，我们会尽快为您安排相关问题";
        return null;
    }

    // ---- diseases

    private static JsonObject disease(Endpoint.Call call, String id) {
        for (JsonElement e : seed(call).getAsJsonArray("diseases")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The doctor's diseases (DoctorDiseResult: id, name), in the order chosen. */
    static JsonElement getDoctorDise(Endpoint.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement id : state(call).getAsJsonArray("dises")) {
            JsonObject d = disease(call, id.getAsString());
            if (d != null) {
                list.add(d.deepCopy());
            }
        }
        return list;
    }

    /** The diseases the doctor may add: those not chosen yet. */
    static JsonElement getDoctorLikeDise(Endpoint.Call call) {
        JsonArray chosen = state(call).getAsJsonArray("dises");
        JsonArray list = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("diseases")) {
            if (!contains(chosen, Store.str(e.getAsJsonObject(), "id"))) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    /** WSAddCategoryFragment: keyword_id, the chosen disease ids joined by commas. */
    static JsonElement setDoctorDise(Endpoint.Call call) {
        JsonObject state = state(call);
        Set<String> ids = new LinkedHashSet<>();
        for (String id : call.param("keyword_id").split(",")) {
            if (!id.trim().isEmpty()) {
                if (disease(call, id.trim()) == null) {
                    throw Endpoint.fail(MSG_UNKNOWN_DISE);
                }
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            throw Endpoint.fail(MSG_NO_DISE);
        }
        JsonArray dises = new JsonArray();
        for (String id : ids) {
            dises.add(id);
        }
        state.add("dises", dises);
        return null;
    }

    /** The question search: dise, a part of a disease's name (SearchDiseResult: id, keyword). */
    static JsonElement searchDise(Endpoint.Call call) {
        call.requireUser();
        String text = call.param("dise").trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("diseases")) {
            JsonObject d = e.getAsJsonObject();
            String name = Store.str(d, "name");
            if (text.isEmpty() || name.contains(text)) {
                JsonObject found = new JsonObject();
                found.add("id", new JsonPrimitive(Store.parseLong(Store.str(d, "id"))));
                found.addProperty("keyword", name);
                list.add(found);
            }
        }
        return list;
    }

    // ---- new knowledge, share

    /** What a recorded health talk earns. */
    static JsonElement getUserAnswerAmount(Endpoint.Call call) {
        call.requireUser();
        JsonObject data = new JsonObject();
        data.addProperty("amount", Store.str(seed(call), "knowledge_amount"));
        return data;
    }

    /**
     * WSNewKnowledgeFragment: title, localId (the uploaded recording), source_voice_len; with id
     * (and questionId) the doctor's talk of that id is recorded again.
     */
    static JsonElement addOutpatient(Endpoint.Call call) {
        JsonObject state = state(call);
        String title = call.param("title").trim();
        if (title.isEmpty()) {
            throw Endpoint.fail(MSG_TITLE_EMPTY);
        }
        String localId = call.param("localId");
        if (localId.isEmpty() || FileEndpoints.file(localId) == null) {
            throw Endpoint.fail(MSG_NOT_UPLOADED);
        }
        JsonObject talk = null;
        String id = call.param("id");
        if (!id.isEmpty() && !"0".equals(id)) {
            for (JsonElement e : state.getAsJsonArray("knowledge")) {
                if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                    talk = e.getAsJsonObject();
                }
            }
            if (talk == null) {
                throw Endpoint.fail(MSG_NO_ANSWER);
            }
        } else {
            talk = new JsonObject();
            talk.addProperty("id", nextAnswerId(state));
            talk.addProperty("ct", System.currentTimeMillis() / 1000);
            state.getAsJsonArray("knowledge").add(talk);
        }
        talk.addProperty("title", title);
        talk.addProperty("local_id", localId);
        talk.addProperty("voice_len", call.param("source_voice_len"));
        talk.addProperty("voice_status", ANSWER_REVIEWING);
        return null;
    }

    /** WSShareWebFragment: the invitation to share, made from the doctor's profile. */
    static JsonElement getShareDetail(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        JsonObject profile = Store.profile(user);
        JsonObject share = seed(call).getAsJsonObject("share");
        String uid = Store.str(user, "uid");
        String page;
        try {
            page = baseUrl() + "/h5/share-page?uid=" + URLEncoder.encode(uid, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", Store.str(profile, "name"));
        data.addProperty("head_image", Store.str(profile, "head_image"));
        data.addProperty("doctor_id", Store.str(profile, "doctor_id"));
        data.addProperty("recommend", String.format(Store.str(share, "recommend"), Store.str(profile, "name")));
        data.addProperty("recommend_er", baseUrl() + "/h5/share-qrcode?uid=" + uid);
        data.addProperty("title", Store.str(share, "title"));
        data.addProperty("desc", Store.str(share, "desc"));
        data.addProperty("sharelink", page);
        return data;
    }
}
