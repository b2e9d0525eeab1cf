/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of
 * the doctor's notes (claiming topics, writing, saving, submitting, and the lists by review state),
 * the outpatient orders after a diagnosis (lists, red counts, the detail, taking and closing an
 * order), a patient's exam reports (with each report's PDF, made here and served from the file
 * store), and the online consultations waiting and taken (the doctor's consultations of
 * ConsultEndpoints, all types together), and the help sheet's requests to support.
 * The data live in the Store ("notes", "outpatient", "help"), kept per doctor (uid);
 * the seed gives times relative to the server's start ("..._in" seconds ahead, "..._ago" seconds
 * back), turned into clock times the first time a record is read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Handlers by API method name (cn.fenvatec.app.api.AppCBSApi), with the parameters their callers
 * put in b and the data their result classes read.
 */
public final class NoteEndpoints {
    /** checkIsedit: the claimed note can't be written any more (the list offers to delete it). */
    public static final int CODE_NOT_EDITABLE = 721;
    /** getItemNoteData: the doctor holds as many claimed notes as allowed. */
    public static final int CODE_MAX_CLAIMED = 72001;

    public static final String MSG_NO_NOTE = "笔记不存在或已删除";
    public static final String MSG_NOTE_EXPIRED = "该笔记已超过编写期限，请删除后重新领取";
    public static final String MSG_NOTE_STATE = "该笔记当前不能编辑";
    public static final String MSG_TOPIC_TAKEN = "该笔记已被领取";
    public static final String MSG_MAX_CLAIMED = "您领取的笔记已达上限，请先编写提交";
    public static final String MSG_CONTENT = "笔记内容格式错误";
    public static final String MSG_DIGEST_EMPTY = "请填写摘要";
    public static final String MSG_NO_ORDER = "订单不存在";
    public static final String MSG_ORDER_STATE = "订单状态已变化，请刷新后重试";
    public static final String MSG_ORDER_TIMEOUT = "已超过接诊时间";
    public static final String MSG_REASON_EMPTY = "请填写关闭原因";
    public static final String MSG_CONTACT_EMPTY = "请填写留言内容";

    /** Notes: writing time after a claim, and after a note is sent back. */
    private static final long WRITE_SECONDS = 72 * 3600;
    /** Outpatient: how long an accepted order stays open. */
    private static final long CONSULT_SECONDS = 48 * 3600;

    private NoteEndpoints() {
    }

    /** The time to write the note runs out now (for tests: the deadline passes while its list shows). */
    public static void endWritingTime(String noteId) {
        Store s = StandInServer.store();
        synchronized (s) {
            for (JsonElement e : s.object("notes").getAsJsonArray("records")) {
                if (noteId.equals(Store.str(e.getAsJsonObject(), "id"))) {
                    e.getAsJsonObject().remove("allot_end_in");
                    e.getAsJsonObject().addProperty("allot_end_at", now());
                }
            }
        }
    }

    static void register(Map<String, Endpoint> table) {
        table.put("noteHomeData", NoteEndpoints::noteHomeData);
        table.put("getNoteDataList", NoteEndpoints::getNoteDataList);
        table.put("getItemNoteData", NoteEndpoints::getItemNoteData);
        table.put("getWaitWriteDataList", NoteEndpoints::getWaitWriteDataList);
        table.put("checkIsedit", NoteEndpoints::checkIsedit);
        table.put("deleteWaitWriteItem", NoteEndpoints::deleteWaitWriteItem);
        table.put("getSaveNoteData", NoteEndpoints::getSaveNoteData);
        table.put("saveNote", NoteEndpoints::saveNote);
        table.put("addCommitNote", NoteEndpoints::addCommitNote);
        table.put("getModifyNoteData", NoteEndpoints::getModifyNoteData);
        table.put("addModifyNoteData", NoteEndpoints::addModifyNoteData);
        table.put("getReviewNoteList", NoteEndpoints::getReviewNoteList);
        table.put("getModifyNoteList", NoteEndpoints::getModifyNoteList);
        table.put("getPassNoteList", NoteEndpoints::getPassNoteList);
        table.put("getOutPatientOrderList", NoteEndpoints::getOutPatientOrderList);
        table.put("getOutPatientRedCount", NoteEndpoints::getOutPatientRedCount);
        table.put("getOutPatientOrderDetail", NoteEndpoints::getOutPatientOrderDetail);
        table.put("updateOutPatientOrder", NoteEndpoints::updateOutPatientOrder);
        table.put("getExamList", NoteEndpoints::getExamList);
        table.put("getOrderWaitList", NoteEndpoints::getOrderWaitList);
        table.put("getOrderAcceptList", NoteEndpoints::getOrderAcceptList);
        table.put("contact", NoteEndpoints::contact);
    }

    // ---- the help sheet

    /** contact: the doctor asks support to call back, or leaves a message (type, content, order_no). */
    static JsonElement contact(Endpoint.Call call) {
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw Endpoint.fail(MSG_CONTACT_EMPTY);
        }
        JsonObject help = call.store.object("help");
        if (!help.has("contacts")) {
            help.add("contacts", new JsonArray());
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("uid", uid(call));
        contact.addProperty("type", call.param("type"));
        contact.addProperty("content", content);
        contact.addProperty("order_no", call.param("order_no"));
        contact.addProperty("at", now());
        help.getAsJsonArray("contacts").add(contact);
        return null;
    }

    // ---- notes

    /** NoteHomeFragment: the income of passed and online notes and the count in each state. */
    static JsonElement noteHomeData(Endpoint.Call call) {
        String uid = uid(call);
        double amount = 0;
        int write = 0;
        int audit = 0;
        int update = 0;
        int pass = 0;
        int online = 0;
        for (JsonObject note : notesOf(call, uid)) {
            switch (Store.str(note, "state")) {
                case "write":
                    write++;
                    break;
                case "review":
                    audit++;
                    break;
                case "modify":
                    update++;
                    break;
                case "pass":
                    pass++;
                    amount += parseDouble(Store.str(note, "fee"));
                    break;
                case "online":
                    online++;
                    amount += parseDouble(Store.str(note, "fee"));
                    break;
                default:
                    break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("amount", String.format(Locale.US, "%.2f", amount));
        data.addProperty("bind_num", write);
        data.addProperty("audit", audit);
        data.addProperty("update", update);
        data.addProperty("pass", pass);
        data.addProperty("online", online);
        return data;
    }

    /** WSGetNotesFragment: the topics nobody has claimed, page and page_size. */
    static JsonElement getNoteDataList(Endpoint.Call call) {
        String uid = uid(call);
        JsonObject notes = call.store.object("notes");
        Set<String> claimed = new HashSet<>();
        for (JsonElement e : records(call)) {
            claimed.add(Store.str(e.getAsJsonObject(), "qid"));
        }
        List<JsonObject> free = new ArrayList<>();
        for (JsonElement e : topics(call)) {
            if (!claimed.contains(Store.str(e.getAsJsonObject(), "id"))) {
                free.add(e.getAsJsonObject());
            }
        }
        int size = pageSize(call, "page_size");
        JsonArray list = new JsonArray();
        for (JsonObject topic : page(free, page(call, "page"), size)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(topic, "id"));
            item.addProperty("title", Store.str(topic, "title"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("bind_num", countWriting(call, uid));
        data.addProperty("allow_max_num", notes.has("allow_max_num") ? notes.get("allow_max_num").getAsInt() : 3);
        data.addProperty("totalPage", Math.max(1, (free.size() + size - 1) / size));
        return data;
    }

    /** WSGetNotesFragment: claims the topic qid for the doctor, up to allow_max_num at a time. */
    static JsonElement getItemNoteData(Endpoint.Call call) {
        String uid = uid(call);
        String qid = call.param("qid");
        JsonObject topic = null;
        for (JsonElement e : topics(call)) {
            if (qid.equals(Store.str(e.getAsJsonObject(), "id"))) {
                topic = e.getAsJsonObject();
            }
        }
        if (topic == null) {
            throw Endpoint.fail(MSG_NO_NOTE);
        }
        for (JsonElement e : records(call)) {
            if (qid.equals(Store.str(e.getAsJsonObject(), "qid"))) {
                throw Endpoint.fail(MSG_TOPIC_TAKEN);
            }
        }
        JsonObject notes = call.store.object("notes");
        int max = notes.has("allow_max_num") ? notes.get("allow_max_num").getAsInt() : 3;
        int writing = countWriting(call, uid);
        if (writing >= max) {
            throw new Endpoint.Fail(CODE_MAX_CLAIMED, MSG_MAX_CLAIMED);
        }
        JsonObject note = new JsonObject();
        note.addProperty("id", nextId(notes));
        note.addProperty("qid", qid);
        note.addProperty("uid", uid);
        note.addProperty("title", Store.str(topic, "title"));
        note.addProperty("state", "write");
        note.addProperty("status", "0");
        note.addProperty("allot_end_at", now() + WRITE_SECONDS);
        records(call).add(note);
        JsonObject data = new JsonObject();
        data.addProperty("bind_status", true);
        data.addProperty("bind_num", writing + 1);
        return data;
    }

    /** WSWaitingWriteFragment: the claimed notes still to write, with the seconds left. */
    static JsonElement getWaitWriteDataList(Endpoint.Call call) {
        String uid = uid(call);
        List<JsonObject> writing = new ArrayList<>();
        for (JsonObject note : notesOf(call, uid)) {
            if ("write".equals(Store.str(note, "state")) && secondsLeft(note) > 0) {
                writing.add(note);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject note : page(writing, page(call, "page"), pageSize(call, "page_size"))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(note, "id"));
            item.addProperty("qid", Store.str(note, "qid"));
            item.addProperty("doctor_id", doctorId(call));
            item.addProperty("allot_end_time", secondsLeft(note));
            item.addProperty("title", Store.str(note, "title"));
            item.addProperty("status", Store.str(note, "status"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", writing.size());
        data.add("list", list);
        return data;
    }

    /** WSWaitingWriteFragment: whether the claimed note bindid can still be written. */
    static JsonElement checkIsedit(Endpoint.Call call) {
        JsonObject note = note(call, call.param("bindid"));
        if (note == null) {
            throw new Endpoint.Fail(CODE_NOT_EDITABLE, MSG_NO_NOTE);
        }
        String state = Store.str(note, "state");
        if ("write".equals(state) && secondsLeft(note) <= 0) {
            throw new Endpoint.Fail(CODE_NOT_EDITABLE, MSG_NOTE_EXPIRED);
        }
        if (!"write".equals(state) && !"modify".equals(state)) {
            throw Endpoint.fail(MSG_NOTE_STATE);
        }
        return null;
    }

    /** WSWaitingWriteFragment: gives the claimed note bindid back; its topic can be claimed again. */
    static JsonElement deleteWaitWriteItem(Endpoint.Call call) {
        JsonObject note = note(call, call.param("bindid"));
        if (note == null) {
            throw Endpoint.fail(MSG_NO_NOTE);
        }
        if (!"write".equals(Store.str(note, "state"))) {
            throw Endpoint.fail(MSG_NOTE_STATE);
        }
        records(call).remove(note);
        return null;
    }

    /** WSNoteWritingFragment: the draft saved for the note bindid (empty content when none). */
    static JsonElement getSaveNoteData(Endpoint.Call call) {
        JsonObject note = requireNote(call);
        JsonObject content = note.has("draft") ? note.getAsJsonObject("draft").deepCopy()
                : note.has("content") ? note.getAsJsonObject("content").deepCopy() : new JsonObject();
        if (note.has("refuse_remark")) {
            content.add("refuse_remark", note.get("refuse_remark").deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(note, "id"));
        data.addProperty("bind_id", Store.str(note, "id"));
        data.addProperty("status", Store.str(note, "status"));
        data.addProperty("type", "modify".equals(Store.str(note, "state")) ? "modify" : "edit");
        data.add("content", content);
        return data;
    }

    /** WSNoteWritingFragment: keeps content (the sections, JSON) as the note's draft. */
    static JsonElement saveNote(Endpoint.Call call) {
        JsonObject note = requireNote(call);
        String state = Store.str(note, "state");
        if (!"write".equals(state) && !"modify".equals(state)) {
            throw Endpoint.fail(MSG_NOTE_STATE);
        }
        note.add("draft", content(call));
        note.addProperty("status", "1");
        return null;
    }

    /** WSNoteWritingFragment: sends a claimed note (content) for review. */
    static JsonElement addCommitNote(Endpoint.Call call) {
        JsonObject note = requireNote(call);
        if (!"write".equals(Store.str(note, "state"))) {
            throw Endpoint.fail(MSG_NOTE_STATE);
        }
        if (secondsLeft(note) <= 0) {
            throw new Endpoint.Fail(CODE_NOT_EDITABLE, MSG_NOTE_EXPIRED);
        }
        submit(call, note, content(call));
        return null;
    }

    /** WSNoteWritingFragment: a note that was sent back, with its sections and the reasons. */
    static JsonElement getModifyNoteData(Endpoint.Call call) {
        JsonObject note = requireNote(call);
        JsonObject data = note.has("content") ? note.getAsJsonObject("content").deepCopy() : new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("id", Store.str(note, "id"));
        info.addProperty("title", Store.str(note, "title"));
        info.addProperty("qid", (int) Store.parseLong(Store.str(note, "qid")));
        info.addProperty("doctor_submit_time", submitTime(note));
        data.add("info", info);
        data.add("refuse_remark", note.has("refuse_remark") ? note.get("refuse_remark").deepCopy() : new JsonArray());
        return data;
    }

    /** WSNoteWritingFragment: sends a modified note (content) for review again. */
    static JsonElement addModifyNoteData(Endpoint.Call call) {
        JsonObject note = requireNote(call);
        if (!"modify".equals(Store.str(note, "state"))) {
            throw Endpoint.fail(MSG_NOTE_STATE);
        }
        submit(call, note, content(call));
        return null;
    }

    /** WSWaitingReviewFragment: the notes under review. */
    static JsonElement getReviewNoteList(Endpoint.Call call) {
        List<JsonObject> notes = notesIn(call, "review");
        JsonArray list = new JsonArray();
        for (JsonObject note : page(notes, page(call, "page"), pageSize(call, "page_size"))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(note, "id"));
            item.addProperty("title", Store.str(note, "title"));
            item.addProperty("doctor_id", doctorId(call));
            item.addProperty("doctor_submit_time", submitTime(note));
            item.addProperty("viewurl", viewUrl(call, note));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(notes.size()));
        data.add("list", list);
        return data;
    }

    /** WSWaitModifyFragment: the notes sent back, with the reasons and the seconds left. */
    static JsonElement getModifyNoteList(Endpoint.Call call) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject note : notesIn(call, "modify")) {
            if (secondsLeft(note) > 0) {
                notes.add(note);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject note : page(notes, page(call, "page"), pageSize(call, "page_size"))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(note, "id"));
            item.addProperty("title", Store.str(note, "title"));
            item.addProperty("status", Store.str(note, "status"));
            item.addProperty("doctor_submit_time", submitTime(note));
            item.addProperty("allot_end_time", secondsLeft(note));
            item.add("refuse_remark", note.has("refuse_remark") ? note.get("refuse_remark").deepCopy() : new JsonArray());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", notes.size());
        data.add("list", list);
        return data;
    }

    /** WSPassFragment and WSOnLineFragment (type "2"): the passed, or the online, notes. */
    static JsonElement getPassNoteList(Endpoint.Call call) {
        List<JsonObject> notes = notesIn(call, "2".equals(call.param("type")) ? "online" : "pass");
        JsonArray list = new JsonArray();
        for (JsonObject note : page(notes, page(call, "page"), pageSize(call, "page_size"))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(note, "id"));
            item.addProperty("title", Store.str(note, "title"));
            item.addProperty("doctor_submit_time", submitTime(note));
            String titleup = Store.str(note, "titleup");
            item.addProperty("titleup", titleup.isEmpty() ? Store.str(note, "title") : titleup);
            item.addProperty("viewurl", viewUrl(call, note));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", notes.size());
        data.add("list", list);
        return data;
    }

    private static void submit(Endpoint.Call call, JsonObject note, JsonObject content) {
        JsonElement digest = content.get("digest");
        String word = digest != null && digest.isJsonObject() ? Store.str(digest.getAsJsonObject(), "modelword") : "";
        if (word.trim().isEmpty()) {
            throw Endpoint.fail(MSG_DIGEST_EMPTY);
        }
        note.add("content", content);
        note.remove("draft");
        note.addProperty("status", "0");
        note.addProperty("state", "review");
        note.addProperty("submit_at", now());
        note.remove("submit_ago");
        // The page that shows the note (viewurl) follows what was sent.
        call.store.object("pages").remove("note-" + Store.str(note, "id"));
    }

    private static JsonObject content(Endpoint.Call call) {
        try {
            JsonElement e = JsonParser.parseString(call.param("content"));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw Endpoint.fail(MSG_CONTENT);
    }

    /** The web page of a note (GET /h5/note-ID): its published title and digest. */
    private static String viewUrl(Endpoint.Call call, JsonObject note) {
        String name = "note-" + Store.str(note, "id");
        JsonObject pages = call.store.object("pages");
        if (!pages.has(name)) {
            JsonObject page = new JsonObject();
            String titleup = Store.str(note, "titleup");
            page.addProperty("title", titleup.isEmpty() ? Store.str(note, "title") : titleup);
            JsonObject content = note.has("content") ? note.getAsJsonObject("content") : new JsonObject();
            JsonElement digest = content.get("digest");
            page.addProperty("text", digest != null && digest.isJsonObject()
                    ? Store.str(digest.getAsJsonObject(), "modelword") : "");
            pages.add(name, page);
        }
        return baseUrl() + "/h5/" + name;
    }

    private static JsonArray topics(Endpoint.Call call) {
        JsonObject notes = call.store.object("notes");
        if (!notes.has("topics")) {
            notes.add("topics", new JsonArray());
        }
        return notes.getAsJsonArray("topics");
    }

    private static JsonArray records(Endpoint.Call call) {
        JsonObject notes = call.store.object("notes");
        if (!notes.has("records")) {
            notes.add("records", new JsonArray());
        }
        return notes.getAsJsonArray("records");
    }

    /** The doctor's notes, newest first, their seed times made clock times. */
    private static List<JsonObject> notesOf(Endpoint.Call call, String uid) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonElement e : records(call)) {
            JsonObject note = e.getAsJsonObject();
            if (uid.equals(Store.str(note, "uid"))) {
                settle(note, "allot_end_in", "allot_end_at", 1);
                settle(note, "submit_ago", "submit_at", -1);
                notes.add(note);
            }
        }
        notes.sort(Comparator.comparingLong((JsonObject n) -> Store.parseLong(Store.str(n, "id"))).reversed());
        return notes;
    }

    private static List<JsonObject> notesIn(Endpoint.Call call, String state) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject note : notesOf(call, uid(call))) {
            if (state.equals(Store.str(note, "state"))) {
                notes.add(note);
            }
        }
        return notes;
    }

    private static JsonObject note(Endpoint.Call call, String id) {
        for (JsonObject note : notesOf(call, uid(call))) {
            if (id.equals(Store.str(note, "id"))) {
                return note;
            }
        }
        return null;
    }

    private static JsonObject requireNote(Endpoint.Call call) {
        JsonObject note = note(call, call.param("bindid"));
        if (note == null) {
            throw Endpoint.fail(MSG_NO_NOTE);
        }
        return note;
    }

    private static int countWriting(Endpoint.Call call, String uid) {
        int n = 0;
        for (JsonObject note : notesOf(call, uid)) {
            if ("write".equals(Store.str(note, "state")) && secondsLeft(note) > 0) {
                n++;
            }
        }
        return n;
    }

    private static long secondsLeft(JsonObject note) {
        return Math.max(0, Store.parseLong(Store.str(note, "allot_end_at")) - now());
    }

    private static String submitTime(JsonObject note) {
        long at = Store.parseLong(Store.str(note, "submit_at"));
        return at <= 0 ? "" : format(at, "yyyy-MM-dd HH:mm");
    }

    private static String nextId(JsonObject holder) {
        long next = holder.has("next_id") ? holder.get("next_id").getAsLong() : 1;
        holder.addProperty("next_id", next + 1);
        return String.valueOf(next);
    }

    // ---- outpatient orders

    /** PostDxConsListFragment: the orders in order_state (1 waiting, 2 taken, 3 ended, 4 closed). */
    static JsonElement getOutPatientOrderList(Endpoint.Call call) {
        String state = call.param("order_state");
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : ordersOf(call)) {
            if (state.isEmpty() || state.equals(Store.str(order, "order_state"))) {
                orders.add(order);
            }
        }
        deliverMessages(call, ordersOf(call));
        JsonArray list = new JsonArray();
        for (JsonObject order : page(orders, page(call, "page"), pageSize(call, "page_size"))) {
            list.add(orderInfo(call, order));
        }
        JsonObject data = new JsonObject();
        data.addProperty("redCount", countOrders(call, "1"));
        data.addProperty("count", orders.size());
        data.add("list", list);
        return data;
    }

    /** PostDxConsListFragment: the badges, orders waiting and orders taken. */
    static JsonElement getOutPatientRedCount(Endpoint.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("wait_handle_num", countOrders(call, "1"));
        data.addProperty("processing_num", countOrders(call, "2"));
        return data;
    }

    /** PostDXConsDetailActivity: the order order_no and its current exam report. */
    static JsonElement getOutPatientOrderDetail(Endpoint.Call call) {
        JsonObject order = requireOrder(call);
        List<JsonObject> one = new ArrayList<>();
        one.add(order);
        deliverMessages(call, one);
        JsonObject data = new JsonObject();
        data.add("order_info", orderInfo(call, order));
        JsonObject exam = exam(call, Store.str(order, "examination_id"));
        data.add("exam_info", exam == null ? new JsonObject() : examInfo(call, exam));
        return data;
    }

    /**
     * PostDXConsDetailActivity: order_state 2 takes a waiting order (before its deadline; it then
     * stays open CONSULT_SECONDS), 3 ends a taken one, 4 closes a waiting or taken one with the
     * reason.
     */
    static JsonElement updateOutPatientOrder(Endpoint.Call call) {
        JsonObject order = requireOrder(call);
        String current = Store.str(order, "order_state");
        long now = now();
        switch (call.param("order_state")) {
            case "2":
                if (!"1".equals(current)) {
                    throw Endpoint.fail(MSG_ORDER_STATE);
                }
                if (Store.parseLong(Store.str(order, "deadline_at")) <= now) {
                    throw Endpoint.fail(MSG_ORDER_TIMEOUT);
                }
                order.addProperty("order_state", "2");
                order.addProperty("deadline_at", now + CONSULT_SECONDS);
                break;
            case "3":
                if (!"2".equals(current)) {
                    throw Endpoint.fail(MSG_ORDER_STATE);
                }
                order.addProperty("order_state", "3");
                order.addProperty("over_at", now);
                break;
            case "4":
                if (!"1".equals(current) && !"2".equals(current)) {
                    throw Endpoint.fail(MSG_ORDER_STATE);
                }
                String reason = call.param("reason").trim();
                if (reason.isEmpty()) {
                    throw Endpoint.fail(MSG_REASON_EMPTY);
                }
                order.addProperty("order_state", "4");
                order.addProperty("reason", reason);
                order.addProperty("over_at", now);
                break;
            default:
                throw Endpoint.fail(MSG_ORDER_STATE);
        }
        return null;
    }

    /**
     * HistoryReport: the order's current report and, page by page (page_str, page_size_str), the
     * patient's earlier ones; each report's PDF is made and put in the file store.
     */
    static JsonElement getExamList(Endpoint.Call call) {
        JsonObject order = requireOrder(call);
        String currentId = Store.str(order, "examination_id");
        String patient = Store.str(order, "patient_id");
        List<JsonObject> earlier = new ArrayList<>();
        JsonObject outpatient = call.store.object("outpatient");
        JsonArray exams = outpatient.has("exams") ? outpatient.getAsJsonArray("exams") : new JsonArray();
        for (JsonElement e : exams) {
            JsonObject exam = e.getAsJsonObject();
            if (patient.equals(Store.str(exam, "patient_id")) && !currentId.equals(Store.str(exam, "id"))) {
                earlier.add(exam);
            }
        }
        earlier.sort(Comparator.comparingLong((JsonObject x) -> reportDate(x)).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject exam : page(earlier, page(call, "page_str"), pageSize(call, "page_size_str"))) {
            list.add(examInfo(call, exam));
        }
        JsonObject data = new JsonObject();
        JsonObject current = exam(call, currentId);
        if (current != null) {
            data.add("current", examInfo(call, current));
        }
        data.add("list", list);
        data.addProperty("count", earlier.size());
        return data;
    }

    /**
     * Hands the orders' undelivered patient messages ("messages": content, seconds ago) to the
     * doctor's IM, in each order's conversation (its to_uid), when it is connected as the doctor.
     */
    private static void deliverMessages(Endpoint.Call call, List<JsonObject> orders) {
        RongIMClient im = RongIMClient.getInstance();
        if (!im.isConnected() || !uid(call).equals(im.getCurrentUserId())) {
            return;
        }
        for (JsonObject order : orders) {
            String target = Store.str(order, "to_uid");
            JsonObject exam = exam(call, Store.str(order, "examination_id"));
            if (exam != null && !order.has("report_delivered")) {
                // The patient's report comes first, as its card (MedicalReportMessage).
                im.injectReceivedMessage(Conversation.ConversationType.PRIVATE, target, target,
                        "YL:MZLaboratoryReportMsg", reportCard(call, order, exam).toString(),
                        Store.parseLong(Store.str(order, "create_at")) * 1000);
                order.addProperty("report_delivered", true);
            }
            JsonElement messages = order.get("messages");
            if (messages == null || !messages.isJsonArray()) {
                continue;
            }
            for (JsonElement e : messages.getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("delivered")) {
                    continue;
                }
                JsonObject extra = new JsonObject();
                extra.addProperty("userType", 1);
                extra.addProperty("orderNo", Store.str(order, "order_no"));
                JsonObject body = new JsonObject();
                body.addProperty("content", Store.str(m, "content"));
                body.add("extra", extra);
                long at = now() - Store.parseLong(Store.str(m, "ago"));
                im.injectReceivedMessage(Conversation.ConversationType.PRIVATE, target, target, "RC:TxtMsg",
                        body.toString(), at * 1000);
                m.addProperty("delivered", true);
            }
        }
    }

    /** The body of a report card: the report's fields, its PDF's URL and the order. */
    private static JsonObject reportCard(Endpoint.Call call, JsonObject order, JsonObject exam) {
        JsonObject info = examInfo(call, exam);
        JsonObject content = new JsonObject();
        content.addProperty("title", "检查报告");
        content.addProperty("title_for_doctor", "患者的检查报告");
        content.addProperty("patient_key", "患者");
        content.addProperty("patient_val", Store.str(order, "patient_name"));
        content.addProperty("organ_key", "检查医院");
        content.addProperty("organ_val", Store.str(exam, "organ_name"));
        content.addProperty("doctor_key", "检查医生");
        content.addProperty("doctor_val", Store.str(exam, "doctor_name"));
        content.addProperty("dept_key", "检查科室");
        content.addProperty("dept_val", Store.str(exam, "dept_name"));
        content.addProperty("examination_type_key", "检查类型");
        content.addProperty("examination_type_val", Store.str(exam, "examination_type"));
        content.addProperty("report_date_key", "报告日期");
        content.addProperty("report_date_val", format(reportDate(exam), "yyyy-MM-dd"));
        content.addProperty("examination_img_url", Store.str(info, "exam_pdf_url"));
        content.addProperty("order_no", Store.str(order, "order_no"));
        JsonObject body = new JsonObject();
        body.addProperty("content", content.toString());
        return body;
    }

    private static List<JsonObject> ordersOf(Endpoint.Call call) {
        String uid = uid(call);
        List<JsonObject> orders = new ArrayList<>();
        JsonObject outpatient = call.store.object("outpatient");
        if (!outpatient.has("orders")) {
            return orders;
        }
        for (JsonElement e : outpatient.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (uid.equals(Store.str(order, "uid"))) {
                settle(order, "deadline_in", "deadline_at", 1);
                settle(order, "create_ago", "create_at", -1);
                settle(order, "over_ago", "over_at", -1);
                settle(order, "last_reply_ago", "last_reply_at", -1);
                orders.add(order);
            }
        }
        orders.sort(Comparator.comparingLong((JsonObject o) -> Store.parseLong(Store.str(o, "create_at"))).reversed());
        return orders;
    }

    private static int countOrders(Endpoint.Call call, String state) {
        int n = 0;
        for (JsonObject order : ordersOf(call)) {
            if (state.equals(Store.str(order, "order_state"))) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject requireOrder(Endpoint.Call call) {
        String orderNo = call.param("order_no");
        for (JsonObject order : ordersOf(call)) {
            if (orderNo.equals(Store.str(order, "order_no"))) {
                return order;
            }
        }
        throw Endpoint.fail(MSG_NO_ORDER);
    }

    /** An order as OutPatientOrderInfo reads it. */
    private static JsonObject orderInfo(Endpoint.Call call, JsonObject order) {
        JsonObject info = new JsonObject();
        info.addProperty("id", Store.parseLong(Store.str(order, "id")));
        info.addProperty("order_no", Store.str(order, "order_no"));
        info.addProperty("order_state", Store.parseLong(Store.str(order, "order_state")));
        info.addProperty("over_type", Store.parseLong(Store.str(order, "over_type")));
        info.addProperty("reason", Store.str(order, "reason"));
        info.addProperty("cuid", Store.parseLong(Store.str(order, "cuid")));
        info.addProperty("create_time", Store.parseLong(Store.str(order, "create_at")));
        info.addProperty("examination_id", Store.parseLong(Store.str(order, "examination_id")));
        info.addProperty("no_read_number", Store.parseLong(Store.str(order, "no_read_number")));
        info.addProperty("patient_desc", Store.str(order, "patient_desc"));
        info.addProperty("patient_sex", Store.parseLong(Store.str(order, "patient_sex")));
        info.addProperty("patient_id", Store.parseLong(Store.str(order, "patient_id")));
        info.addProperty("patient_name", Store.str(order, "patient_name"));
        info.addProperty("patient_age", Store.str(order, "patient_age"));
        info.addProperty("deadline_time", Store.parseLong(Store.str(order, "deadline_at")));
        info.addProperty("over_time", Store.parseLong(Store.str(order, "over_at")));
        info.addProperty("last_replay_time", Store.parseLong(Store.str(order, "last_reply_at")));
        info.addProperty("to_uid", Store.str(order, "to_uid"));
        JsonObject profile = Store.profile(call.requireUser());
        JsonObject doctor = new JsonObject();
        doctor.addProperty("doctor_id", Store.parseLong(Store.str(profile, "doctor_id")));
        doctor.addProperty("head_image", Store.str(profile, "head_image"));
        doctor.addProperty("puid", Store.parseLong(uid(call)));
        doctor.addProperty("medical_title", Store.str(profile, "medical_title"));
        doctor.addProperty("name", Store.str(profile, "name"));
        doctor.addProperty("dept_name", Store.str(profile, "dept2_name"));
        doctor.addProperty("org_doctor_id", Store.parseLong(Store.str(profile, "doctor_id")));
        doctor.addProperty("hospital_name", Store.str(profile, "hospital_name"));
        info.add("doctor_info", doctor);
        return info;
    }

    private static JsonObject exam(Endpoint.Call call, String id) {
        JsonObject outpatient = call.store.object("outpatient");
        if (id.isEmpty() || !outpatient.has("exams")) {
            return null;
        }
        for (JsonElement e : outpatient.getAsJsonArray("exams")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static long reportDate(JsonObject exam) {
        settle(exam, "report_ago", "report_at", -1);
        return Store.parseLong(Store.str(exam, "report_at"));
    }

    /** A report as OutPatientExamInfo reads it; its PDF goes into the file store. */
    private static JsonObject examInfo(Endpoint.Call call, JsonObject exam) {
        String key = "reports/exam-" + Store.str(exam, "id") + ".pdf";
        if (!call.store.files.containsKey(key)) {
            call.store.files.put(key, reportPdf(exam));
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", Store.parseLong(Store.str(exam, "id")));
        info.addProperty("organ_name", Store.str(exam, "organ_name"));
        info.addProperty("doctor_name", Store.str(exam, "doctor_name"));
        info.addProperty("dept_name", Store.str(exam, "dept_name"));
        info.addProperty("patient_name", Store.str(exam, "patient_name"));
        info.addProperty("examination_type", Store.str(exam, "examination_type"));
        info.addProperty("report_date", reportDate(exam));
        info.addProperty("exam_pdf_url", baseUrl() + FileEndpoints.FILES + key);
        return info;
    }

    /**
     * A one-page PDF of the report: its number, date, patient and result in the page text (in the
     * standard Chinese font STSong-Light, not embedded: UCS-2 codes in hex), and all its fields in
     * the document information (UTF-16).
     */
    static byte[] reportPdf(JsonObject exam) {
        String date = format(reportDate(exam), "yyyy-MM-dd");
        List<String> lines = new ArrayList<>();
        lines.add("检查报告单　编号：" + Store.str(exam, "id"));
        lines.add("报告日期：" + date);
        lines.add("患者编号：" + Store.str(exam, "patient_id"));
        lines.add("检查结果：" + Store.str(exam, "result"));
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 60 780 Td 20 TL\n");
        for (String line : lines) {
            text.append(pdfHex(line)).append(" Tj T*\n");
        }
        text.append("ET\n");
        String subject = Store.str(exam, "organ_name") + " " + Store.str(exam, "dept_name") + " "
                + Store.str(exam, "doctor_name");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
                        + " /DescendantFonts [6 0 R] >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                        + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >>"
                        + " /FontDescriptor 7 0 R /DW 1000 >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                        + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>",
                "<< /Title " + pdfText(Store.str(exam, "examination_type")) + " /Author "
                        + pdfText(Store.str(exam, "doctor_name")) + " /Subject " + pdfText(subject)
                        + " /Creator (standin) /Producer (standin) /CreationDate (D:"
                        + format(reportDate(exam), "yyyyMMddHHmmss") + ") >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info ")
                .append(objects.length).append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** Text for the page's font (UniGB-UCS2-H): each UTF-16 code unit as 4 hex digits, no byte-order mark. */
    private static String pdfHex(String s) {
        StringBuilder b = new StringBuilder("<");
        for (char c : s.toCharArray()) {
            b.append(String.format(Locale.US, "%04X", (int) c));
        }
        return b.append('>').toString();
    }

    /** A PDF text string in UTF-16BE (hex), for the document information. */
    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder("<FEFF");
        for (char c : s.toCharArray()) {
            b.append(String.format(Locale.US, "%04X", (int) c));
        }
        return b.append('>').toString();
    }

    // ---- online consultations

    /** The consultation types the list shows: pro text, fast text (2 to 4), phone, video. */
    private static final int[] CONSULT_TYPES = {1, 2, 7, 8};

    /**
     * WSOnlineConsListFragment: the doctor's consultations waiting to be taken, of the order_type
     * list ("[]" all), with the tip over them.
     */
    static JsonElement getOrderWaitList(Endpoint.Call call) {
        Set<Integer> types = types(call.param("order_type"));
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : consults(call, "waiting", 1, new HashSet<>())) {
            if (ofType(order, types)) {
                orders.add(order);
            }
        }
        JsonArray list = new JsonArray();
        int noread = 0;
        for (JsonObject order : orders) {
            list.add(order);
            noread += (int) Store.parseLong(Store.str(order, "doctor_noread_count"));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", orders.size());
        data.addProperty("noread_count", noread);
        data.addProperty("tip", orders.isEmpty() ? "" : "您有" + orders.size() + "个咨询等待接诊，请在倒计时结束前接诊");
        return data;
    }

    /**
     * WSOnlineConsListFragment: the consultations taken, page by page: accepts 2 the current ones,
     * 3 the ended ones, 0 both; noread_select 1 only those with unread messages. An order's unread
     * messages are those that the IM still counts unread in its conversation (its to_uid): those
     * handed to the doctor and not yet seen in the chat.
     */
    static JsonElement getOrderAcceptList(Endpoint.Call call) {
        Set<Integer> types = types(call.param("order_type"));
        String accepts = call.param("accepts");
        boolean unreadOnly = "1".equals(call.param("noread_select"));
        // A fast order of the doctor's not taken yet is listed as waiting, not here.
        Set<String> seen = new HashSet<>();
        consults(call, "waiting", 1, seen);
        List<JsonObject> taken = consults(call, "taking", 2, seen);
        taken.addAll(consults(call, "over", 3, seen));
        taken.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "create_time")).reversed());
        Map<String, Integer> unreadByTarget = new HashMap<>();
        for (Conversation c : RongIMClient.getInstance().getConversationList(Conversation.ConversationType.PRIVATE)) {
            unreadByTarget.put(c.getTargetId(), c.getUnreadMessageCount());
        }
        List<JsonObject> orders = new ArrayList<>();
        int noread = 0;
        for (JsonObject order : taken) {
            String state = Store.str(order, "accepts_state");
            boolean wanted = accepts.isEmpty() || "0".equals(accepts) || accepts.equals(state);
            int unread = unreadByTarget.getOrDefault(Store.str(order, "to_uid"), 0);
            order.addProperty("doctor_noread_count", unread);
            if (wanted && ofType(order, types) && (!unreadOnly || unread > 0)) {
                orders.add(order);
                noread += unread;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : page(orders, page(call, "page"), 10)) {
            list.add(order);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", orders.size());
        data.addProperty("noread_count", noread);
        data.addProperty("tip", "");
        return data;
    }

    /**
     * The doctor's consultations of one kind of ConsultEndpoints' lists ("waiting", "taking",
     * "over"), every type and page, as ConsListItem reads them, with accepts_state; an order
     * already in seen is left out.
     */
    private static List<JsonObject> consults(Endpoint.Call call, String kind, int acceptsState, Set<String> seen) {
        List<JsonObject> orders = new ArrayList<>();
        for (int type : CONSULT_TYPES) {
            for (int page = 1; page < 100; page++) {
                JsonObject b = new JsonObject();
                b.addProperty("order_type", String.valueOf(type));
                b.addProperty("page", String.valueOf(page));
                JsonElement data = ConsultEndpoints.list(new Endpoint.Call(call.method, call.path, call.c, b, call.store), kind);
                JsonArray list = data.getAsJsonObject().getAsJsonArray("list");
                for (JsonElement e : list) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    if (!seen.add(Store.str(item, "id"))) {
                        continue;
                    }
                    item.addProperty("accepts_state", acceptsState);
                    item.addProperty("cuid", Store.parseLong(Store.str(item, "patient_id")));
                    item.addProperty("create_time_format", Store.str(item, "create_time"));
                    item.addProperty("last_replay_time_format", Store.str(item, "last_time"));
                    item.addProperty("order_estimate_amount", Store.str(item, "order_amount"));
                    orders.add(item);
                }
                if (list.size() < 10) {
                    break;
                }
            }
        }
        orders.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "create_time")).reversed());
        return orders;
    }

    private static Set<Integer> types(String list) {
        Set<Integer> types = new HashSet<>();
        for (String part : list.replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                types.add((int) Store.parseLong(part.trim()));
            }
        }
        return types;
    }

    /** Whether the order is of a type of the list (the fast types 2 to 4 count as text, 1). */
    private static boolean ofType(JsonObject order, Set<Integer> types) {
        int type = (int) Store.parseLong(Store.str(order, "order_type"));
        return types.isEmpty() || types.contains(type) || (type >= 2 && type <= 4 && types.contains(1));
    }

    // ---- helpers

    private static String uid(Endpoint.Call call) {
        return Store.str(call.requireUser(), "uid");
    }

    private static String doctorId(Endpoint.Call call) {
        return Store.str(Store.profile(call.requireUser()), "doctor_id");
    }

    private static String baseUrl() {
        String base = StandInServer.baseUrl();
        return base == null ? "" : base;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Turns the seed's relative time (seconds; sign 1 ahead, -1 back) into a clock time, once. */
    private static void settle(JsonObject record, String relative, String absolute, int sign) {
        if (record.has(relative)) {
            if (!record.has(absolute)) {
                record.addProperty(absolute, now() + sign * Store.parseLong(Store.str(record, relative)));
            }
            record.remove(relative);
        }
    }

    private static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static int page(Endpoint.Call call, String name) {
        long page = Store.parseLong(call.param(name));
        return page < 1 ? 1 : (int) page;
    }

    private static int pageSize(Endpoint.Call call, String name) {
        long size = Store.parseLong(call.param(name));
        return size < 1 ? 10 : (int) Math.min(size, 100);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
