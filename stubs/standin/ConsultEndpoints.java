/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of
 * the consultations (lists, grabbing fast orders, receiving, declining, times, video orders, the
 * suggestion, the video call and phone call reports), the western prescription (patient,
 * diagnosis, medicines, commit once the CA signed it, the list sent) and the doctor's live room. Messages
 * of a consultation (the patient's and the server's cards) are handed to the IM stand-in
 * (RongIMClient.injectReceivedMessage) once the doctor's IM is connected.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Handlers by API method name (cn.fenvatec.app.api.AppCBSApi). The data lives in the seed's
 * "consult" entry: orders (each with its patient and its messages), the disease and medicine
 * catalogues, live rooms, and the doctors' service states; the prescriptions are the top-level
 * "prescriptions" (by pres_id), which the CA's caSignPres (CaEndpoints) signs from.
 *
 * An order: id, order_no (also the IM id of its conversation), order_type (2/3/4 fast, 1 pro,
 * 7 phone, 8 video), duid (the doctor's uid; "" while a fast order waits in the grab pool),
 * accepts_state (1 waiting, 2 in progress, 3 ended, 4 not received). Its times are epoch seconds
 * (created_at, wait_from, accepted_at, ended_at, appointed_start/end); the seed gives them as
 * minutes before the server started (age_minutes, accepted_minutes_ago, ended_minutes_ago,
 * appointed_in_minutes) and they are fixed on first use.
 */
public final class ConsultEndpoints {
    static final String MSG_NO_ORDER = "订单不存在";
    static final String MSG_NOT_WAITING = "该问诊已不是待接诊状态";
    static final String MSG_NOT_IN_PROGRESS = "该问诊不在接诊中";
    static final String MSG_POOL_EMPTY = "手慢了，订单已被抢完";
    static final String MSG_SERVICE_CLOSED = "请先开通极速问诊服务";
    static final String MSG_REASON_EMPTY = "请填写原因";
    static final String MSG_TIME_INVALID = "请选择有效的问诊时间";
    static final String MSG_TIME_LOCKED = "问诊时间已不能修改";
    static final String MSG_NO_PRES = "处方不存在";
    static final String MSG_NO_DIAGNOSIS = "请添加诊断";
    static final String MSG_NO_MEDICINES = "请添加药品";
    static final String MSG_NO_MEDICINE = "药品不存在";
    static final String MSG_USAGE_EMPTY = "请填写完整的用法用量";
    static final String MSG_SIGN_MISMATCH = "签名任务不存在，请重新签名";
    static final String MSG_SIGN_FAILED = "签名未完成：";
    static final String MSG_NO_ROOM = "直播间不存在";

    private static final int PAGE_SIZE = 10;
    private static final int SEARCH_PAGE_SIZE = 20;
    private static final int DEFAULT_WAIT_MINUTES = 30;
    private static final int DEFAULT_SERVICE_MINUTES = 24 * 60;
    private static final int GIFT_COUNT = 5;

    private ConsultEndpoints() {
    }

    static void register(Map<String, Endpoint> table) {
        // The doctor's waiting consultation messages go to the IM once the doctor is online.
        RongIMClient.setOnlineListener(uid -> {
            Store s = StandInServer.store();
            synchronized (s) {
                deliverAll(s, uid);
            }
        });
        table.put("getConsultationFastList", call -> list(call, "fast"));
        table.put("getConsultationNewFastList", call -> list(call, "waiting"));
        table.put("getConsultationReceivingList", call -> list(call, "taking"));
        table.put("getConsultationEndList", call -> list(call, "over"));
        table.put("getConsultationTodoList", call -> list(call, "video_todo"));
        table.put("getConsultationDoingList", call -> list(call, "video_doing"));
        table.put("getConsultationDoneList", call -> list(call, "video_done"));
        table.put("fastConsGrabOrder", ConsultEndpoints::fastConsGrabOrder);
        table.put("openJiSuService", ConsultEndpoints::openJiSuService);
        table.put("getConsultationHowInfo", call -> howInfo(call, false));
        table.put("readConsultationHowInfo", call -> howInfo(call, true));
        table.put("getAskbdevaluate", ConsultEndpoints::getAskbdevaluate);
        table.put("getConsultationDetail", ConsultEndpoints::getConsultationDetail);
        table.put("putConsultationReceiveStatus", ConsultEndpoints::putConsultationReceiveStatus);
        table.put("getConsultationTime", call -> getTime(call, 7));
        table.put("modifyConsultationTime", call -> setTime(call, 7));
        table.put("getConsultationVideoTime", call -> getTime(call, 8));
        table.put("setConsultationVideoTime", call -> setTime(call, 8));
        table.put("putConsultationReject", ConsultEndpoints::putConsultationReject);
        table.put("getConsultationOrderDetail", ConsultEndpoints::getConsultationOrderDetail);
        table.put("makePhoneCall", ConsultEndpoints::makePhoneCall);
        table.put("giveUserNum", ConsultEndpoints::giveUserNum);
        table.put("putConsultationSuggest", ConsultEndpoints::putConsultationSuggest);
        table.put("pushStartVideoCall", ConsultEndpoints::pushStartVideoCall);
        table.put("pushVideoCallInfo", ConsultEndpoints::pushVideoCallInfo);

        table.put("getPresPatientInfo", ConsultEndpoints::getPresPatientInfo);
        table.put("sendPerfectMessage", ConsultEndpoints::sendPerfectMessage);
        table.put("createPrescription", ConsultEndpoints::createPrescription);
        table.put("getPresDiagnosis", ConsultEndpoints::getPresDiagnosis);
        table.put("commitPresDiagnosis", ConsultEndpoints::commitPresDiagnosis);
        table.put("searchDisease", ConsultEndpoints::searchDisease);
        table.put("getPresMedicines", call -> drugList(prescription(call)));
        table.put("searchMedicines", ConsultEndpoints::searchMedicines);
        table.put("getPresMedicinesDetail", ConsultEndpoints::getPresMedicinesDetail);
        table.put("addPresMedicines", ConsultEndpoints::addPresMedicines);
        table.put("removePresMedicines", ConsultEndpoints::removePresMedicines);
        table.put("checkPres", call -> {
            checkComplete(prescription(call));
            return null;
        });
        table.put("getPresInfo", ConsultEndpoints::getPresInfo);
        table.put("commitPres", ConsultEndpoints::commitPres);
        table.put("sendPrescriptionList", ConsultEndpoints::sendPrescriptionList);

        table.put("getDoctorRoom", ConsultEndpoints::getDoctorRoom);
        table.put("startDoctorLive", ConsultEndpoints::startDoctorLive);
        table.put("stopDoctorLive", ConsultEndpoints::stopDoctorLive);
    }

    // ---------------------------------------------------------------------------------------
    // The lists

    /**
     * ConsListFragment: page and order_type. fast: the grab pool (fast orders nobody took yet);
     * waiting / taking / over: the doctor's orders of the type waiting, in progress (fast ones
     * also when grabbed and not received yet) and ended; video_*: the same for video orders.
     */
    static JsonElement list(Endpoint.Call call, String kind) {
        JsonObject user = call.requireUser();
        String uid = Store.str(user, "uid");
        long now = now();
        settleAll(call.store, now);
        deliverAll(call.store, uid);
        int type = parseInt(call.param("order_type"), 2);
        if (kind.startsWith("video_")) {
            type = 8;
        }
        final int t = type;
        JsonObject service = service(call.store, uid);
        boolean fastOpen = Store.str(service, "jisu_open_status").equals("1");

        Predicate<JsonObject> filter;
        switch (kind) {
            case "fast":
                filter = o -> fastOpen && isPool(o);
                break;
            case "waiting":
            case "video_todo":
                filter = o -> own(o, uid) && typeMatches(o, t) && state(o) == 1;
                break;
            case "taking":
                filter = o -> own(o, uid) && typeMatches(o, t) && (state(o) == 2 || (isFast(o) && state(o) == 1));
                break;
            case "video_doing":
                filter = o -> own(o, uid) && typeMatches(o, t) && state(o) == 2;
                break;
            default:
                filter = o -> own(o, uid) && typeMatches(o, t) && (state(o) == 3 || state(o) == 4);
                break;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : orders(call.store)) {
            if (filter.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        found.sort((a, b) -> Long.compare(lng(b, "created_at"), lng(a, "created_at")));
        int page = Math.max(1, parseInt(call.param("page"), 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            items.add(listItem(found.get(i), now));
        }

        JsonObject data = new JsonObject();
        data.addProperty("cur", page);
        data.addProperty("order_count", String.valueOf(found.size()));
        boolean fastType = t == 2 || t == 3 || t == 4;
        int pool = count(call.store, o -> isPool(o));
        int waiting = count(call.store, o -> own(o, uid) && typeMatches(o, t) && state(o) == 1);
        int taking = count(call.store, o -> own(o, uid) && typeMatches(o, t)
                && (state(o) == 2 || (fastType && state(o) == 1)));
        int over = count(call.store, o -> own(o, uid) && typeMatches(o, t) && (state(o) == 3 || state(o) == 4));
        data.addProperty("wait_num", fastType ? pool : waiting);
        data.addProperty("wait_red", fastType ? (fastOpen ? pool : 0) : waiting);
        data.addProperty("talking_num", taking);
        data.addProperty("taking_red", taking);
        data.addProperty("over_num", over);
        data.addProperty("over_red", over);
        data.addProperty("jisu_red", fastOpen ? pool : 0);
        data.addProperty("zhuanjia_red", count(call.store, o -> own(o, uid) && typeOf(o) == 1 && state(o) == 1));
        data.addProperty("phone_red", count(call.store, o -> own(o, uid) && typeOf(o) == 7 && state(o) == 1));
        data.addProperty("video_red", count(call.store, o -> own(o, uid) && typeOf(o) == 8 && state(o) == 1));
        data.addProperty("jisu_open_status", parseInt(Store.str(service, "jisu_open_status"), -1));
        data.addProperty("fw_open_status", parseInt(Store.str(service, "fw_open_status"), -1));
        data.addProperty("jisu_dept_doctor_num", 1);
        data.addProperty("jisu_order_num", count(call.store, o -> own(o, uid) && isFast(o) && state(o) == 1));
        data.addProperty("url", "h5/cons-service");
        data.addProperty("doctor_qr_code", "");
        if (fastType && !fastOpen) {
            data.addProperty("title", "开通极速问诊，即可抢单接诊");
            data.addProperty("show_text_1", "开通后，科室内的极速问诊订单将在这里展示");
        } else {
            data.addProperty("title", "");
            data.addProperty("show_text_1", "");
        }
        data.addProperty("show_text_2", "");
        data.addProperty("show_text_notice", "");
        data.addProperty("is_show_contact_service", 0);
        data.add("list", items);
        return data;
    }

    /** ConsListFragment.grabOrder: order_type. The oldest pool order of the type becomes the doctor's. */
    static JsonElement fastConsGrabOrder(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String uid = Store.str(user, "uid");
        long now = now();
        settleAll(call.store, now);
        if (!Store.str(service(call.store, uid), "jisu_open_status").equals("1")) {
            throw Endpoint.fail(MSG_SERVICE_CLOSED);
        }
        JsonObject pick = oldestPoolOrder(call.store, parseInt(call.param("order_type"), 2));
        if (pick == null) {
            throw Endpoint.fail(MSG_POOL_EMPTY);
        }
        pick.addProperty("duid", uid);
        pick.addProperty("wait_from", now);
        deliver(call.store, pick, uid);
        return listItem(pick, now);
    }

    /** For the tests: another doctor (uid) grabs the oldest pool order of the type, as fastConsGrabOrder does. */
    public static void grabAs(String uid, int orderType) {
        Store s = StandInServer.store();
        synchronized (s) {
            long now = now();
            settleAll(s, now);
            JsonObject pick = oldestPoolOrder(s, orderType);
            if (pick == null) {
                throw new IllegalStateException(MSG_POOL_EMPTY);
            }
            pick.addProperty("duid", uid);
            pick.addProperty("wait_from", now);
        }
    }

    /** For the tests: the order (a copy, its times settled), or null. */
    public static JsonObject order(String id) {
        Store s = StandInServer.store();
        synchronized (s) {
            settleAll(s, now());
            JsonObject o = findBy(orders(s), "id", id);
            return o == null ? null : o.deepCopy();
        }
    }

    /** For the tests: the prescription (a copy), or null. */
    public static JsonObject prescription(String presId) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject pres = presById(s, presId);
            return pres == null ? null : pres.deepCopy();
        }
    }

    /** For the tests: the live room of that number (a copy), or null. */
    public static JsonObject room(String roomNum) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject room = findBy(consult(s).getAsJsonArray("rooms"), "room_num", roomNum);
            return room == null ? null : room.deepCopy();
        }
    }

    /** For the tests: the waiting or running order has only this many seconds left. */
    public static void endsIn(String id, int seconds) {
        Store s = StandInServer.store();
        synchronized (s) {
            long now = now();
            settleAll(s, now);
            JsonObject o = findBy(orders(s), "id", id);
            if (o == null || (state(o) != 1 && state(o) != 2)) {
                throw new IllegalStateException(MSG_NOT_IN_PROGRESS);
            }
            if (state(o) == 1) {
                o.addProperty("wait_from", now + seconds - waitMinutes(o) * 60L);
            } else {
                o.addProperty("accepted_at", now + seconds - serviceMinutes(o) * 60L);
            }
        }
    }

    /**
     * For the tests: the order's last phone call (makePhoneCall) ends after that many seconds; the
     * call platform's recording goes into the file store and to the conversation as its card
     * (YL:PhoneCallImageMsg, the content its address), which is given back.
     */
    public static String phoneCallEnds(String id, int seconds) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject o = findBy(orders(s), "id", id);
            JsonArray calls = o == null ? new JsonArray() : Store.arr(o, "phone_calls");
            if (calls.size() == 0) {
                throw new IllegalStateException(MSG_NOT_IN_PROGRESS);
            }
            JsonObject record = calls.get(calls.size() - 1).getAsJsonObject();
            record.addProperty("seconds", seconds);
            String key = "recordings/" + Store.str(o, "order_no") + "-" + calls.size() + ".mp4";
            s.files.put(key, RECORDING.clone());
            String url = StandInServer.baseUrl() + FileEndpoints.FILES + key;
            record.addProperty("recording", url);
            addMessage(o, "YL:PhoneCallImageMsg", card(url, null), now());
            deliver(s, o, Store.str(o, "duid"));
            return url;
        }
    }

    /**
     * For the tests: the patient of the order sends a text with pictures (YL:TMImgMsg, the
     * pictures' addresses in its extra), the pictures kept in the file store; gives their addresses.
     */
    public static List<String> patientSendsPictures(String id, String text, int count) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject o = findBy(orders(s), "id", id);
            if (o == null) {
                throw new IllegalStateException(MSG_NO_ORDER);
            }
            List<String> urls = new ArrayList<>();
            JsonArray pictures = new JsonArray();
            for (int i = 1; i <= count; i++) {
                String key = "pictures/" + Store.str(o, "order_no") + "-" + i + ".png";
                s.files.put(key, PICTURE.clone());
                urls.add(StandInServer.baseUrl() + FileEndpoints.FILES + key);
                pictures.add(urls.get(i - 1));
            }
            JsonObject body = new JsonObject();
            body.addProperty("content", text);
            body.add("extra", pictures);
            addMessage(o, "YL:TMImgMsg", body, now());
            deliver(s, o, Store.str(o, "duid"));
            return urls;
        }
    }

    /** A call's recording: an MP4 file with its file-type box only (no call platform records here). */
    private static final byte[] RECORDING = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2'};

    /** A patient's picture: a 1x1 grey PNG. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    private static JsonObject oldestPoolOrder(Store s, int type) {
        JsonObject pick = null;
        for (JsonElement e : orders(s)) {
            JsonObject o = e.getAsJsonObject();
            if (isPool(o) && typeOf(o) == type && (pick == null || lng(o, "created_at") < lng(pick, "created_at"))) {
                pick = o;
            }
        }
        return pick;
    }

    /** ConsListFragment: opens the doctor's fast service (the grab pool shows from then on). */
    static JsonElement openJiSuService(Endpoint.Call call) {
        JsonObject service = service(call.store, Store.str(call.requireUser(), "uid"));
        service.addProperty("jisu_open_status", 1);
        return said(call, "极速问诊服务已开通");
    }

    /** The guide page of the consultations and whether the doctor has seen it (read marks it). */
    static JsonElement howInfo(Endpoint.Call call, boolean read) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject how = consult(call.store).getAsJsonObject("how");
        JsonArray readers = how.getAsJsonArray("read_by");
        if (read && !contains(readers, uid)) {
            readers.add(uid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", pageUrl(Store.str(how, "page")));
        data.addProperty("read", contains(readers, uid) ? 1 : 0);
        return data;
    }

    /** ConsListFragment's evaluation entry: the doctor's rating text, label and page. */
    static JsonElement getAskbdevaluate(Endpoint.Call call) {
        call.requireUser();
        JsonObject e = consult(call.store).getAsJsonObject("evaluate");
        JsonObject data = new JsonObject();
        data.addProperty("evaluate", Store.str(e, "evaluate"));
        data.addProperty("no_read", Store.str(e, "no_read"));
        data.addProperty("str", Store.str(e, "str"));
        data.addProperty("url", pageUrl(Store.str(e, "page")));
        return data;
    }

    // ---------------------------------------------------------------------------------------
    // One consultation

    /** ConsDetailActivity: doctor_id, id (the order id), from, cto. Hands its new messages to the IM. */
    static JsonElement getConsultationDetail(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "id", call.param("id"), uid);
        deliver(call.store, o, uid);

        JsonObject d = new JsonObject();
        int state = state(o);
        d.addProperty("accepts_state", state);
        d.addProperty("order_state", state == 4 ? 5 : state);
        d.addProperty("order_type", typeOf(o));
        d.addProperty("order_no", Store.str(o, "order_no"));
        d.addProperty("remain", remain(o, now));
        d.addProperty("appointed_time_start", lng(o, "appointed_start"));
        d.addProperty("appointed_time_end", lng(o, "appointed_end"));
        d.addProperty("phone_set_time", o.has("appointed_start") ? formatShort(lng(o, "appointed_start")) : "");
        d.addProperty("over_time", o.has("ended_at") ? format(lng(o, "ended_at")) : "");
        d.addProperty("tip", state == 4 ? "未接诊：" + Store.str(o, "reason") : "");
        d.addProperty("triage", 1);
        d.addProperty("is_silent", state == 3 ? 1 : 0);
        // "0" shows the action: prescribing in any order but a fast one, the video call in video orders.
        d.addProperty("prescribing", isFast(o) ? "1" : "0");
        d.addProperty("livebroadcast", typeOf(o) == 8 ? "0" : "1");
        d.addProperty("give_user_num_tip", "赠送" + GIFT_COUNT + "次图文");
        d.addProperty("cuid_customeruserinfo", Store.str(patient(o), "user_im_id"));
        d.addProperty("video_one_service_seconds", typeOf(o) == 8 ? serviceMinutes(o) * 60L : 0);
        d.addProperty("lishi_oid", "");
        d.addProperty("lishi_to_uid", "");
        d.addProperty("lishi_order_count_tip", "");
        d.addProperty("lishi_name", "");
        d.addProperty("lishi_order_url", "");
        return d;
    }

    /**
     * ConsDetailActivity.submitReceiveStatus: orderid, accepts_state 2 (receive; a phone order
     * with day, hour and minute) or 4 (decline with a reason; a fast order declined on leaving,
     * reason "FastCons", goes back to the grab pool).
     */
    static JsonElement putConsultationReceiveStatus(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "id", call.param("orderid"), uid);
        if (state(o) != 1) {
            throw Endpoint.fail(MSG_NOT_WAITING);
        }
        String accept = call.param("accepts_state");
        if ("2".equals(accept)) {
            if (typeOf(o) == 7) {
                if (call.param("hour").isEmpty()) {
                    throw Endpoint.fail("请先设置电话问诊时间");
                }
                appoint(o, call.param("day"), call.param("hour"), call.param("minute"), now);
            }
            o.addProperty("accepts_state", 2);
            o.addProperty("accepted_at", now);
            addMessage(o, "YL:TipMsg", tip("医生已接诊，请耐心等待医生回复", ""), now);
            deliver(call.store, o, uid);
            return said(call, "接诊成功");
        } else if ("4".equals(accept)) {
            String reason = call.param("reason");
            if (reason.isEmpty()) {
                throw Endpoint.fail(MSG_REASON_EMPTY);
            }
            if (isFast(o) && "FastCons".equals(reason)) {
                o.addProperty("duid", "");
                o.remove("wait_from");
                return said(call, "订单已退回");
            }
            end(o, 4, now);
            o.addProperty("reason", reason);
            return said(call, "已拒绝接诊");
        }
        throw Endpoint.fail("参数错误");
    }

    /** ConsDetailActivity / the list (type 7) and OrderDetailsActivity (type 8): order_no. */
    static JsonElement getTime(Endpoint.Call call, int type) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        if (typeOf(o) != type) {
            throw Endpoint.fail(MSG_NO_ORDER);
        }
        return timeData(o, now);
    }

    /**
     * The list (type 7, phoneresettime) and OrderDetailsActivity (type 8): order_no, day, hour,
     * minute. A waiting video order is received with that time.
     */
    static JsonElement setTime(Endpoint.Call call, int type) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        if (typeOf(o) != type) {
            throw Endpoint.fail(MSG_NO_ORDER);
        }
        if (!canUpdateTime(o, now)) {
            throw Endpoint.fail(MSG_TIME_LOCKED);
        }
        appoint(o, call.param("day"), call.param("hour"), call.param("minute"), now);
        String when = formatShort(lng(o, "appointed_start"));
        if (state(o) == 1) {
            o.addProperty("accepts_state", 2);
            o.addProperty("accepted_at", now);
        }
        addMessage(o, type == 8 ? "YL:TipVideoMsg" : "YL:TipMsg",
                tip((type == 8 ? "视频" : "电话") + "问诊时间已约定为" + when, ""), now);
        deliver(call.store, o, uid);
        return timeData(o, now);
    }

    /** OrderDetailsActivity: order_no and reason; a waiting video order is not received. */
    static JsonElement putConsultationReject(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        if (state(o) != 1) {
            throw Endpoint.fail(MSG_NOT_WAITING);
        }
        String reason = call.param("reason");
        if (reason.isEmpty()) {
            throw Endpoint.fail(MSG_REASON_EMPTY);
        }
        end(o, 4, now);
        o.addProperty("reason", reason);
        return said(call, "已拒绝该订单");
    }

    /** OrderDetailsActivity: the video order (ConsOrderDetail.DataBean). */
    static JsonElement getConsultationOrderDetail(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String uid = Store.str(user, "uid");
        settleAll(call.store, now());
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        JsonObject p = patient(o);
        JsonObject d = new JsonObject();
        d.addProperty("id", parseInt(Store.str(o, "id"), 0));
        d.addProperty("create_time", format(lng(o, "created_at")));
        d.addProperty("order_no", Store.str(o, "order_no"));
        d.addProperty("doctor_id", parseInt(Store.str(Store.profile(user), "doctor_id"), 0));
        d.addProperty("doctor_name", Store.str(Store.profile(user), "name"));
        d.addProperty("patient_id", parseInt(Store.str(p, "patient_id"), 0));
        d.addProperty("patient_name", Store.str(p, "name"));
        d.addProperty("patient_age", parseInt(Store.str(p, "age"), 0));
        d.addProperty("patient_sex", parseInt(Store.str(p, "sex"), 1));
        d.addProperty("patient_phone", Store.str(p, "phone"));
        d.addProperty("disease_desc", Store.str(o, "ill_desc"));
        d.addProperty("cuid", parseInt(Store.str(p, "user_id"), 0));
        d.addProperty("puid", parseInt(Store.str(p, "user_id"), 0));
        d.addProperty("order_type", typeOf(o));
        d.addProperty("pay_amount", Double.parseDouble(orDefault(Store.str(o, "order_amount"), "0")));
        d.addProperty("customer_patient_id", parseInt(Store.str(p, "patient_id"), 0));
        d.addProperty("order_state", state(o));
        d.addProperty("accepts_state", state(o));
        d.addProperty("one_service_duration", serviceMinutes(o) + "分钟");
        d.addProperty("order_amount", Store.str(o, "order_amount"));
        JsonArray images = o.has("images") ? o.getAsJsonArray("images").deepCopy() : new JsonArray();
        d.add("images", images);
        return d;
    }

    /** ConsDetailActivity: order_no of a phone order in progress; the call is placed (recorded). */
    static JsonElement makePhoneCall(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        if (typeOf(o) != 7 || state(o) != 2) {
            throw Endpoint.fail(MSG_NOT_IN_PROGRESS);
        }
        JsonObject record = new JsonObject();
        record.addProperty("at", now);
        Store.arr(o, "phone_calls").add(record);
        JsonObject data = new JsonObject();
        data.addProperty("calls", o.getAsJsonArray("phone_calls").size());
        return data;
    }

    /** GiftItemProvider: order_no; the patient gets more messages in the consultation. */
    static JsonElement giveUserNum(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        if (state(o) != 2) {
            throw Endpoint.fail(MSG_NOT_IN_PROGRESS);
        }
        o.addProperty("gift_num", parseInt(Store.str(o, "gift_num"), 0) + GIFT_COUNT);
        addMessage(o, "YL:TipMsg", tip("医生赠送了" + GIFT_COUNT + "次图文回复", ""), now);
        deliver(call.store, o, uid);
        return said(call, "赠送成功");
    }

    /** ConsSuggestionsActivity: order_no, suggestion, summary; sent to the conversation as a card. */
    static JsonElement putConsultationSuggest(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        settleAll(call.store, now);
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        if (state(o) != 2 && state(o) != 3) {
            throw Endpoint.fail(MSG_NOT_IN_PROGRESS);
        }
        String suggestion = call.param("suggestion");
        String summary = call.param("summary");
        if (suggestion.isEmpty() || summary.isEmpty()) {
            throw Endpoint.fail("请填写处置建议和病历摘要");
        }
        o.addProperty("suggestion", suggestion);
        o.addProperty("summary", summary);
        JsonObject content = new JsonObject();
        content.addProperty("suggest_key", "处置建议");
        content.addProperty("suggest_val", suggestion);
        content.addProperty("case_key", "病历摘要");
        content.addProperty("case_val", summary);
        JsonObject extra = new JsonObject();
        extra.addProperty("title", "问诊建议");
        extra.addProperty("source", "YL:VideoCallAdvicesMsg");
        addMessage(o, "YL:VideoCallAdvicesMsg", card(content.toString(), extra), now);
        deliver(call.store, o, uid);
        return said(call, "提交成功");
    }

    /** ConsVideoCallActivity, the call starts: fromUserId, toUserId, order_no; a tip goes to the conversation. */
    static JsonElement pushStartVideoCall(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        JsonObject record = new JsonObject();
        record.addProperty("from", call.param("fromUserId"));
        record.addProperty("to", call.param("toUserId"));
        record.addProperty("started_at", now);
        Store.arr(o, "video_calls").add(record);
        addMessage(o, "YL:TipVideoMsg", tip("医生发起了视频通话", ""), now);
        deliver(call.store, o, uid);
        return null;
    }

    /** ConsVideoCallActivity, the call connects or ends: callId, orderNo, times, hangup, hangup_text. */
    static JsonElement pushVideoCallInfo(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject o = ownOrder(call.store, "order_no", call.param("orderNo"), uid);
        JsonArray calls = Store.arr(o, "video_calls");
        JsonObject record = calls.size() == 0 ? new JsonObject() : calls.get(calls.size() - 1).getAsJsonObject();
        if (calls.size() == 0) {
            calls.add(record);
        }
        record.addProperty("call_id", call.param("callId"));
        record.addProperty("seconds", parseInt(call.param("times"), 0));
        record.addProperty("hangup", call.param("hangup"));
        record.addProperty("hangup_text", call.param("hangup_text"));
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // The prescription

    /** PresPatientFragment: order_no; the patient's information for prescribing. */
    static JsonElement getPresPatientInfo(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        return presPatient(o);
    }

    /** PresPatientFragment: order_no, type; the patient is asked to complete the information. */
    static JsonElement sendPerfectMessage(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        JsonObject o = ownOrder(call.store, "order_no", call.param("order_no"), uid);
        addMessage(o, "YL:TipMsg", tip("已提醒患者完善就诊信息", ""), now);
        deliver(call.store, o, uid);
        return null;
    }

    /**
     * PresPatientFragment: order_id (refused_presid, pres_type for redoing a refused one). The
     * order's draft, or a new one (copying the refused prescription).
     */
    static JsonElement createPrescription(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        settleAll(call.store, now());
        JsonObject o = ownOrder(call.store, "id", call.param("order_id"), uid);
        if (state(o) != 2) {
            throw Endpoint.fail("问诊不在进行中，不能开处方");
        }
        JsonObject pres = null;
        for (Map.Entry<String, JsonElement> e : prescriptions(call.store).entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (Store.str(p, "order_id").equals(Store.str(o, "id")) && Store.str(p, "status").equals("draft")) {
                pres = p;
            }
        }
        if (pres == null) {
            JsonObject consult = consult(call.store);
            long next = parseLong(Store.str(consult, "next_pres_id"));
            consult.addProperty("next_pres_id", next + 1);
            pres = new JsonObject();
            pres.addProperty("pres_id", String.valueOf(next));
            pres.addProperty("order_id", Store.str(o, "id"));
            pres.addProperty("order_no", Store.str(o, "order_no"));
            pres.addProperty("duid", uid);
            pres.addProperty("status", "draft");
            pres.addProperty("pres_type", "1");
            pres.add("diagnoses", new JsonArray());
            pres.add("drugs", new JsonArray());
            String refused = call.param("refused_presid");
            JsonObject old = refused.isEmpty() ? null : presById(call.store, refused);
            if (old != null && Store.str(old, "duid").equals(uid)) {
                pres.add("diagnoses", old.getAsJsonArray("diagnoses").deepCopy());
                pres.add("drugs", old.getAsJsonArray("drugs").deepCopy());
                pres.addProperty("refused_presid", refused);
            }
            prescriptions(call.store).add(Store.str(pres, "pres_id"), pres);
        }
        JsonObject data = new JsonObject();
        data.addProperty("presId", Store.str(pres, "pres_id"));
        return data;
    }

    /** PresDiagnosisFragment: order_id, pres_id; the diagnoses so far and the patient. */
    static JsonElement getPresDiagnosis(Endpoint.Call call) {
        JsonObject pres = prescription(call);
        JsonObject data = new JsonObject();
        data.addProperty("pres_type", Store.str(pres, "pres_type"));
        JsonArray list = new JsonArray();
        for (JsonElement e : pres.getAsJsonArray("diagnoses")) {
            JsonObject d = new JsonObject();
            d.addProperty("diagId", Store.str(e.getAsJsonObject(), "disease_id"));
            d.addProperty("content", Store.str(e.getAsJsonObject(), "name"));
            list.add(d);
        }
        data.add("diseaseDiagList", list);
        data.add("moreInfo", presPatient(order(call.store, pres)));
        return data;
    }

    /** PresDiagnosisFragment: order_id, pres_id, data (a JSON array of disease ids). */
    static JsonElement commitPresDiagnosis(Endpoint.Call call) {
        JsonObject pres = prescription(call);
        JsonArray ids;
        try {
            ids = JsonParser.parseString(call.param("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw Endpoint.fail(MSG_NO_DIAGNOSIS);
        }
        JsonArray diagnoses = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject disease = findBy(consult(call.store).getAsJsonArray("diseases"), "id", id.getAsString());
            if (disease == null) {
                throw Endpoint.fail("诊断不存在：" + id.getAsString());
            }
            JsonObject d = new JsonObject();
            d.addProperty("disease_id", Store.str(disease, "id"));
            d.addProperty("name", Store.str(disease, "name"));
            diagnoses.add(d);
        }
        if (diagnoses.size() == 0) {
            throw Endpoint.fail(MSG_NO_DIAGNOSIS);
        }
        pres.add("diagnoses", diagnoses);
        pres.addProperty("pres_type", "1");
        return null;
    }

    /** DiseaseSearchInputFragment: name (part of the name; empty: all), page. */
    static JsonElement searchDisease(Endpoint.Call call) {
        call.requireUser();
        String name = call.param("name").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : consult(call.store).getAsJsonArray("diseases")) {
            JsonObject d = e.getAsJsonObject();
            if (name.isEmpty() || Store.str(d, "name").contains(name)) {
                found.add(d);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject d : page(found, call.param("page"), SEARCH_PAGE_SIZE)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(d, "id"));
            item.addProperty("name", Store.str(d, "name"));
            page.add(item);
        }
        return page;
    }

    /** PresMedicinesSearchInputFragment: name (part of the name or the generic name), page. */
    static JsonElement searchMedicines(Endpoint.Call call) {
        call.requireUser();
        String name = call.param("name").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : consult(call.store).getAsJsonArray("medicines")) {
            JsonObject m = e.getAsJsonObject();
            if (name.isEmpty() || Store.str(m, "name").contains(name) || Store.str(m, "generic_name").contains(name)) {
                found.add(m);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject m : page(found, call.param("page"), SEARCH_PAGE_SIZE)) {
            JsonObject item = new JsonObject();
            for (String k : new String[]{"id", "small_img", "name", "package_spec", "company_name", "detail", "generic_name"}) {
                item.addProperty(k, Store.str(m, k));
            }
            page.add(item);
        }
        return page;
    }

    /** The medicines fragments: id of a medicine; its usage choices. */
    static JsonElement getPresMedicinesDetail(Endpoint.Call call) {
        call.requireUser();
        JsonObject m = medicine(call.store, call.param("id"));
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "small_img", "name", "package_spec", "company_name", "unit", "use_day"}) {
            d.addProperty(k, Store.str(m, k));
        }
        for (String k : new String[]{"use_unit", "use_way"}) {
            d.add(k, m.has(k) ? m.get(k).deepCopy() : new JsonArray());
        }
        // use_rate: frequency code -> its name (the seed lists the names under use_rate_key and
        // their codes under use_rate_value).
        JsonObject rates = new JsonObject();
        JsonArray names = m.has("use_rate_key") ? m.getAsJsonArray("use_rate_key") : new JsonArray();
        JsonArray codes = m.has("use_rate_value") ? m.getAsJsonArray("use_rate_value") : new JsonArray();
        for (int i = 0; i < Math.min(names.size(), codes.size()); i++) {
            rates.addProperty(codes.get(i).getAsString(), names.get(i).getAsString());
        }
        d.add("use_rate", rates);
        return d;
    }

    /** PresMedicinesUsageFragment: the medicine and its usage (drug_id: the row it replaces). */
    static JsonElement addPresMedicines(Endpoint.Call call) {
        JsonObject pres = prescription(call);
        JsonObject m = medicine(call.store, call.param("medicine_id"));
        String[] required = {"single_dose", "single_dose_unit", "dosing_frequency", "dosing_way", "medicine_days"};
        for (String k : required) {
            if (call.param(k).isEmpty()) {
                throw Endpoint.fail(MSG_USAGE_EMPTY);
            }
        }
        if (parseInt(call.param("dose_number"), 0) <= 0) {
            throw Endpoint.fail("请填写药品数量");
        }
        JsonArray drugs = pres.getAsJsonArray("drugs");
        String drugId = call.param("drug_id");
        JsonObject row = drugId.isEmpty() ? null : findBy(drugs, "drugId", drugId);
        if (row == null) {
            if (findBy(drugs, "medicine_id", Store.str(m, "id")) != null) {
                throw Endpoint.fail("该药品已在处方中");
            }
            JsonObject consult = consult(call.store);
            long next = parseLong(Store.str(consult, "next_drug_id"));
            consult.addProperty("next_drug_id", next + 1);
            row = new JsonObject();
            row.addProperty("drugId", String.valueOf(next));
            drugs.add(row);
        }
        row.addProperty("id", Store.str(m, "id"));
        row.addProperty("medicine_id", Store.str(m, "id"));
        row.addProperty("medicine_name", Store.str(m, "name"));
        row.addProperty("medicine_generic_name", orDefault(call.param("medicine_generic_name"), Store.str(m, "generic_name")));
        row.addProperty("medicine_package_spec", Store.str(m, "package_spec"));
        row.addProperty("medicine_unit", Store.str(m, "unit"));
        row.addProperty("medicine_use_unit", call.param("single_dose_unit"));
        for (String k : new String[]{"single_dose", "single_dose_unit", "dosing_frequency", "dosing_frequency_code",
                "dosing_way", "medicine_days", "dose_number", "supplement"}) {
            row.addProperty(k, call.param(k));
        }
        JsonObject data = new JsonObject();
        data.addProperty("drugId", Store.str(row, "drugId"));
        return data;
    }

    /** PresMedicinesFragment: drug_id of the row to take out. */
    static JsonElement removePresMedicines(Endpoint.Call call) {
        JsonObject pres = prescription(call);
        JsonArray drugs = pres.getAsJsonArray("drugs");
        JsonObject row = findBy(drugs, "drugId", call.param("drug_id"));
        if (row == null) {
            throw Endpoint.fail(MSG_NO_MEDICINE);
        }
        drugs.remove(row);
        return null;
    }

    /** PresSignFragment: the whole prescription (diagnoses, medicines, patient). */
    static JsonElement getPresInfo(Endpoint.Call call) {
        JsonObject pres = prescription(call);
        JsonObject data = drugList(pres).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : pres.getAsJsonArray("diagnoses")) {
            JsonObject d = new JsonObject();
            d.addProperty("id", Store.str(e.getAsJsonObject(), "disease_id"));
            d.addProperty("content", Store.str(e.getAsJsonObject(), "name"));
            list.add(d);
        }
        data.add("diseaseDiagList", list);
        data.add("moreInfo", presPatient(order(call.store, pres)));
        return data;
    }

    /**
     * PresSignFragment: order_id, pres_id, status and message of the CA signing, uniqueId. Status
     * "0" (signed) sends the prescription: it joins the list, gets its page and a card goes to the
     * conversation.
     */
    static JsonElement commitPres(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        long now = now();
        JsonObject pres = prescription(call);
        if (!Store.str(pres, "status").equals("draft")) {
            throw Endpoint.fail("处方已提交");
        }
        if (!"0".equals(call.param("status"))) {
            throw Endpoint.fail(MSG_SIGN_FAILED + call.param("message"));
        }
        if (!signedFor(call.store, call.param("uniqueId"), Store.str(pres, "pres_id"))) {
            throw Endpoint.fail(MSG_SIGN_MISMATCH);
        }
        checkComplete(pres);
        pres.addProperty("status", "sent");
        pres.addProperty("generated_at", now);
        JsonObject o = order(call.store, pres);
        JsonObject p = patient(o);
        List<String> diagnoses = new ArrayList<>();
        for (JsonElement e : pres.getAsJsonArray("diagnoses")) {
            diagnoses.add(Store.str(e.getAsJsonObject(), "name"));
        }
        List<String> medicines = new ArrayList<>();
        for (JsonElement e : pres.getAsJsonArray("drugs")) {
            JsonObject d = e.getAsJsonObject();
            medicines.add(Store.str(d, "medicine_name") + " " + Store.str(d, "medicine_package_spec") + " x"
                    + Store.str(d, "dose_number"));
        }
        String pageName = "prescription-" + Store.str(pres, "pres_id");
        JsonObject page = new JsonObject();
        page.addProperty("title", "处方单");
        page.addProperty("text", "患者：" + Store.str(p, "name") + "；诊断：" + String.join("、", diagnoses)
                + "；药品：" + String.join("；", medicines) + "；开具时间：" + format(now));
        call.store.object("pages").add(pageName, page);

        JsonObject content = new JsonObject();
        content.addProperty("title", "处方已开具");
        content.addProperty("diag_label", "诊断");
        JsonArray dj = new JsonArray();
        diagnoses.forEach(dj::add);
        content.add("diagnosis", dj);
        content.addProperty("medi_label", "药品");
        JsonArray mj = new JsonArray();
        medicines.forEach(mj::add);
        content.add("medicines", mj);
        content.addProperty("detail_label", "查看处方详情");
        content.addProperty("detail", pageUrl(pageName));
        addMessage(o, "YL:MedRecoMsg", card(content.toString(), null), now);
        deliver(call.store, o, uid);
        return null;
    }

    /** PresListFragment (the user centre): page; the doctor's prescriptions sent, newest first. */
    static JsonElement sendPrescriptionList(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        List<JsonObject> sent = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : prescriptions(call.store).entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (Store.str(p, "duid").equals(uid) && Store.str(p, "status").equals("sent")) {
                sent.add(p);
            }
        }
        sent.sort((a, b) -> Long.compare(lng(b, "generated_at"), lng(a, "generated_at")));
        JsonArray list = new JsonArray();
        for (JsonObject pres : page(sent, call.param("page"), PAGE_SIZE)) {
            JsonObject o = order(call.store, pres);
            JsonObject patient = patient(o);
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(pres, "pres_id"));
            item.addProperty("order_id", Store.str(pres, "order_id"));
            item.addProperty("cuid", Store.str(patient, "user_id"));
            item.addProperty("patient_id", Store.str(patient, "patient_id"));
            item.addProperty("name", Store.str(patient, "name"));
            item.addProperty("sex", parseInt(Store.str(patient, "sex"), 1));
            item.addProperty("age", Store.str(patient, "age"));
            item.addProperty("status_str", "已开具");
            item.addProperty("yl_pharmacist_status", "0");
            item.addProperty("generate_time", format(lng(pres, "generated_at")));
            List<String> names = new ArrayList<>();
            for (JsonElement d : pres.getAsJsonArray("diagnoses")) {
                names.add(Store.str(d.getAsJsonObject(), "name"));
            }
            item.addProperty("zhenduan", String.join("、", names));
            JsonArray drugs = pres.getAsJsonArray("drugs");
            if (drugs.size() > 0) {
                JsonObject first = drugs.get(0).getAsJsonObject();
                JsonObject yaopin = new JsonObject();
                yaopin.addProperty("medicine_name", Store.str(first, "medicine_name"));
                yaopin.addProperty("medicine_package_spec", Store.str(first, "medicine_package_spec"));
                item.add("yaopin", yaopin);
            }
            item.addProperty("detail_url", pageUrl("prescription-" + Store.str(pres, "pres_id")));
            list.add(item);
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // The live room

    /** ConsStreamingActivity: chatroom_id (the room number), doctor_id; hands its chat to the IM. */
    static JsonElement getDoctorRoom(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject room = room(call, uid);
        deliverChat(room, uid);
        JsonObject data = new JsonObject();
        data.add("roomInfo", roomInfo(room));
        return data;
    }

    /** ConsStreamingActivity: the room goes live (the viewers are told by a command message). */
    static JsonElement startDoctorLive(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject room = room(call, uid);
        deliverChat(room, uid);
        if (!"1".equals(Store.str(room, "status"))) {
            room.addProperty("status", "1");
            room.addProperty("start_time", now());
        }
        JsonObject status = new JsonObject();
        status.addProperty("live_status", "1");
        status.addProperty("live_view", Store.str(room, "viewers"));
        JsonObject cmd = new JsonObject();
        cmd.addProperty("name", "直播已开始");
        cmd.addProperty("data", status.toString());
        // The viewers' count reaches the room a moment after the start (after this reply).
        if (imReady(uid)) {
            String roomNum = Store.str(room, "room_num");
            String body = cmd.toString();
            long at = now() * 1000;
            RongIMClient.getInstance().postOnMain(() -> RongIMClient.getInstance().injectReceivedMessage(
                    Conversation.ConversationType.CHATROOM, roomNum, "system", "RC:CmdMsg", body, at), 1000);
        }
        JsonObject info = roomInfo(room);
        info.addProperty("curent_count", Store.str(room, "viewers"));
        JsonObject data = new JsonObject();
        data.add("live_info", info);
        return data;
    }

    /** ConsStreamingActivity: the live ends (its length is kept). */
    static JsonElement stopDoctorLive(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject room = room(call, uid);
        if ("1".equals(Store.str(room, "status"))) {
            JsonObject session = new JsonObject();
            session.addProperty("start_time", lng(room, "start_time"));
            session.addProperty("end_time", now());
            Store.arr(room, "sessions").add(session);
        }
        room.addProperty("status", "0");
        room.addProperty("start_time", 0);
        return null;
    }

    private static JsonObject room(Endpoint.Call call, String uid) {
        JsonObject room = findBy(consult(call.store).getAsJsonArray("rooms"), "room_num", call.param("chatroom_id"));
        if (room == null || !Store.str(room, "owner_uid").equals(uid)) {
            throw Endpoint.fail(MSG_NO_ROOM);
        }
        return room;
    }

    private static JsonObject roomInfo(JsonObject room) {
        JsonObject info = new JsonObject();
        info.addProperty("id", Store.str(room, "id"));
        info.addProperty("live_name", Store.str(room, "live_name"));
        info.addProperty("room_num", Store.str(room, "room_num"));
        info.addProperty("status", Store.str(room, "status"));
        info.addProperty("stream_name", Store.str(room, "stream_name"));
        info.addProperty("start_time", lng(room, "start_time"));
        info.addProperty("publish_path", publishUrl(Store.str(room, "stream_name")));
        return info;
    }

    /** The address the streaming stand-in publishes to: this machine, as the server's own address names it. */
    private static String publishUrl(String stream) {
        String host = "127.0.0.1";
        String base = StandInServer.baseUrl();
        if (base != null) {
            host = URI.create(base).getHost();
        }
        return "rtmp://" + host + "/live/" + stream;
    }

    private static void deliverChat(JsonObject room, String uid) {
        if (!imReady(uid)) {
            return;
        }
        long now = now();
        for (JsonElement e : Store.arr(room, "chat")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("delivered") && m.get("delivered").getAsBoolean()) {
                continue;
            }
            JsonObject body = new JsonObject();
            body.addProperty("content", Store.str(m, "content"));
            JsonObject extra = new JsonObject();
            extra.addProperty("name", Store.str(m, "name"));
            body.add("extra", extra);
            long at = now - 60L * parseInt(Store.str(m, "minutes_ago"), 0);
            RongIMClient.getInstance().injectReceivedMessage(Conversation.ConversationType.CHATROOM,
                    Store.str(room, "room_num"), Store.str(m, "user"), "RC:TxtMsg", body.toString(), at * 1000);
            m.addProperty("delivered", true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Orders

    static JsonObject consult(Store s) {
        return s.object("consult");
    }

    static JsonArray orders(Store s) {
        return Store.arr(consult(s), "orders");
    }

    /** The prescriptions by pres_id (top-level "prescriptions", which the CA's caSignPres signs from). */
    static JsonObject prescriptions(Store s) {
        return s.object("prescriptions");
    }

    private static JsonObject presById(Store s, String presId) {
        JsonElement e = prescriptions(s).get(presId);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonObject service(Store s, String uid) {
        JsonObject services = consult(s).getAsJsonObject("services");
        if (services == null) {
            services = new JsonObject();
            consult(s).add("services", services);
        }
        JsonElement e = services.get(uid);
        if (e == null || !e.isJsonObject()) {
            e = consult(s).getAsJsonObject("service_default").deepCopy();
            services.add(uid, e);
        }
        return e.getAsJsonObject();
    }

    private static JsonObject ownOrder(Store s, String field, String value, String uid) {
        JsonObject o = value.isEmpty() ? null : findBy(orders(s), field, value);
        if (o == null || !own(o, uid)) {
            throw Endpoint.fail(MSG_NO_ORDER);
        }
        return o;
    }

    private static JsonObject order(Store s, JsonObject pres) {
        JsonObject o = findBy(orders(s), "id", Store.str(pres, "order_id"));
        if (o == null) {
            throw Endpoint.fail(MSG_NO_ORDER);
        }
        return o;
    }

    /** The draft or sent prescription of order_id / pres_id, the doctor's own. */
    private static JsonObject prescription(Endpoint.Call call) {
        String uid = Store.str(call.requireUser(), "uid");
        JsonObject pres = presById(call.store, call.param("pres_id"));
        if (pres == null || !Store.str(pres, "duid").equals(uid)
                || !Store.str(pres, "order_id").equals(call.param("order_id"))) {
            throw Endpoint.fail(MSG_NO_PRES);
        }
        return pres;
    }

    /**
     * Whether uniqueId is the CA's sign job of this prescription (CaEndpoints.caSignPres put it on
     * the CA's list, "ca"."sign_data") and the CA signed it.
     */
    private static boolean signedFor(Store s, String uniqueId, String presId) {
        JsonElement jobs = s.object("ca").get("sign_data");
        JsonElement job = uniqueId.isEmpty() || jobs == null || !jobs.isJsonObject() ? null : jobs.getAsJsonObject().get(uniqueId);
        return job != null && job.isJsonObject() && presId.equals(Store.str(job.getAsJsonObject(), "presId"))
                && CaEndpoints.isSigned(uniqueId);
    }

    private static JsonElement drugList(JsonObject pres) {
        JsonObject data = new JsonObject();
        data.add("presDrugList", pres.getAsJsonArray("drugs").deepCopy());
        return data;
    }

    private static void checkComplete(JsonObject pres) {
        if (pres.getAsJsonArray("diagnoses").size() == 0) {
            throw Endpoint.fail(MSG_NO_DIAGNOSIS);
        }
        if (pres.getAsJsonArray("drugs").size() == 0) {
            throw Endpoint.fail(MSG_NO_MEDICINES);
        }
    }

    private static JsonObject medicine(Store s, String id) {
        JsonObject m = id.isEmpty() ? null : findBy(consult(s).getAsJsonArray("medicines"), "id", id);
        if (m == null) {
            throw Endpoint.fail(MSG_NO_MEDICINE);
        }
        return m;
    }

    private static JsonObject patient(JsonObject o) {
        JsonElement p = o.get("patient");
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    /** PresPatientResult.PresPatient of the order's patient. */
    private static JsonObject presPatient(JsonObject o) {
        JsonObject p = patient(o);
        JsonObject info = p.has("pres_info") ? p.getAsJsonObject("pres_info").deepCopy() : new JsonObject();
        info.addProperty("name", Store.str(p, "name"));
        info.addProperty("age", Store.str(p, "age"));
        info.addProperty("sex", parseInt(Store.str(p, "sex"), 1));
        return info;
    }

    private static boolean own(JsonObject o, String uid) {
        return uid.equals(Store.str(o, "duid"));
    }

    private static boolean isPool(JsonObject o) {
        return Store.str(o, "duid").isEmpty() && isFast(o) && state(o) == 1;
    }

    private static boolean isFast(JsonObject o) {
        int t = typeOf(o);
        return t == 2 || t == 3 || t == 4;
    }

    private static boolean typeMatches(JsonObject o, int type) {
        boolean fast = type == 2 || type == 3 || type == 4;
        return fast ? isFast(o) : typeOf(o) == type;
    }

    private static int typeOf(JsonObject o) {
        return parseInt(Store.str(o, "order_type"), 1);
    }

    private static int state(JsonObject o) {
        return parseInt(Store.str(o, "accepts_state"), 1);
    }

    private static int waitMinutes(JsonObject o) {
        return parseInt(Store.str(o, "wait_minutes"), DEFAULT_WAIT_MINUTES);
    }

    private static int serviceMinutes(JsonObject o) {
        return parseInt(Store.str(o, "service_minutes"), DEFAULT_SERVICE_MINUTES);
    }

    private static int count(Store s, Predicate<JsonObject> p) {
        int n = 0;
        for (JsonElement e : orders(s)) {
            if (p.test(e.getAsJsonObject())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Fixes the seed's relative times and applies what time did: a waiting order of a doctor not
     * received in time is not received (4); a text consultation in progress whose service time is
     * over has ended (3).
     */
    private static void settleAll(Store s, long now) {
        for (JsonElement e : orders(s)) {
            JsonObject o = e.getAsJsonObject();
            fixTimes(o, now);
            int state = state(o);
            if (state == 1 && !Store.str(o, "duid").isEmpty() && remain(o, now) <= 0 && typeOf(o) != 7 && typeOf(o) != 8) {
                end(o, 4, waitStart(o) + waitMinutes(o) * 60L);
                o.addProperty("reason", "超时未接诊");
            } else if (state == 2 && typeOf(o) != 7 && typeOf(o) != 8 && remain(o, now) <= 0) {
                end(o, 3, lng(o, "accepted_at") + serviceMinutes(o) * 60L);
            }
        }
    }

    private static void fixTimes(JsonObject o, long now) {
        if (!o.has("created_at")) {
            o.addProperty("created_at", now - 60L * parseInt(Store.str(o, "age_minutes"), 0));
        }
        if (state(o) >= 2 && !o.has("accepted_at")) {
            o.addProperty("accepted_at", now - 60L * parseInt(Store.str(o, "accepted_minutes_ago"), 0));
        }
        if ((state(o) == 3 || state(o) == 4) && !o.has("ended_at")) {
            o.addProperty("ended_at", now - 60L * parseInt(Store.str(o, "ended_minutes_ago"), 0));
        }
        if (o.has("appointed_in_minutes") && !o.has("appointed_start")) {
            long start = now + 60L * parseInt(Store.str(o, "appointed_in_minutes"), 0);
            o.addProperty("appointed_start", start);
            o.addProperty("appointed_end", start + serviceMinutes(o) * 60L);
        }
    }

    private static long waitStart(JsonObject o) {
        return o.has("wait_from") ? lng(o, "wait_from") : lng(o, "created_at");
    }

    /** Seconds left: to receive a waiting order, or of the service of one in progress. */
    private static long remain(JsonObject o, long now) {
        int state = state(o);
        long left;
        if (state == 1) {
            left = waitStart(o) + waitMinutes(o) * 60L - now;
        } else if (state == 2) {
            if ((typeOf(o) == 7 || typeOf(o) == 8) && o.has("appointed_end")) {
                left = lng(o, "appointed_end") - now;
            } else {
                left = lng(o, "accepted_at") + serviceMinutes(o) * 60L - now;
            }
        } else {
            left = 0;
        }
        return Math.max(0, left);
    }

    private static void end(JsonObject o, int state, long at) {
        o.addProperty("accepts_state", state);
        o.addProperty("ended_at", at);
    }

    /** The time picked on the wheels (day yyyy-MM-dd, hour, minute) as the order's appointment. */
    private static void appoint(JsonObject o, String day, String hour, String minute, long now) {
        long start;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            f.setLenient(false);
            start = f.parse(day + " " + hour + ":" + (minute.isEmpty() ? "00" : minute)).getTime() / 1000;
        } catch (ParseException | RuntimeException e) {
            throw Endpoint.fail(MSG_TIME_INVALID);
        }
        if (start < now - 60) {
            throw Endpoint.fail(MSG_TIME_INVALID);
        }
        o.addProperty("appointed_start", start);
        o.addProperty("appointed_end", start + serviceMinutes(o) * 60L);
    }

    private static boolean canUpdateTime(JsonObject o, long now) {
        int state = state(o);
        if (state == 1) {
            return true;
        }
        return state == 2 && (!o.has("appointed_start") || lng(o, "appointed_start") > now);
    }

    /** TimeResult.DataBean: the next three days, hours 08-21 and quarter hours, and the choice so far. */
    private static JsonObject timeData(JsonObject o, long now) {
        JsonObject d = new JsonObject();
        JsonArray days = new JsonArray();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now * 1000);
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat dayShow = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        for (int i = 0; i < 3; i++) {
            JsonObject day = new JsonObject();
            day.addProperty("day_time", dayTime.format(c.getTime()));
            day.addProperty("day_show", (i == 0 ? "今天 " : i == 1 ? "明天 " : "") + dayShow.format(c.getTime()));
            days.add(day);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonArray hours = new JsonArray();
        for (int h = 8; h <= 21; h++) {
            hours.add(String.format(Locale.CHINA, "%02d", h));
        }
        JsonArray minutes = new JsonArray();
        for (int m = 0; m < 60; m += 15) {
            minutes.add(String.format(Locale.CHINA, "%02d", m));
        }
        d.add("day", days);
        d.add("hour", hours);
        d.add("minute", minutes);
        boolean can = canUpdateTime(o, now);
        d.addProperty("can_update", can ? 1 : 0);
        d.addProperty("notice", can ? "" : "问诊时间已约定，不能再修改");
        if (o.has("appointed_start")) {
            Date start = new Date(lng(o, "appointed_start") * 1000);
            d.addProperty("select_day", dayTime.format(start));
            d.addProperty("select_hour", new SimpleDateFormat("HH", Locale.CHINA).format(start));
            d.addProperty("select_minute", new SimpleDateFormat("mm", Locale.CHINA).format(start));
        } else {
            d.addProperty("select_day", "");
            d.addProperty("select_hour", "");
            d.addProperty("select_minute", "");
        }
        return d;
    }

    /** ConsListResult.Consultation of an order. */
    private static JsonObject listItem(JsonObject o, long now) {
        JsonObject p = patient(o);
        JsonObject c = new JsonObject();
        String name = Store.str(p, "name");
        int sex = parseInt(Store.str(p, "sex"), 1);
        String age = Store.str(p, "age");
        c.addProperty("id", Store.str(o, "id"));
        c.addProperty("duid", Store.str(o, "duid"));
        c.addProperty("create_time", format(lng(o, "created_at")));
        c.addProperty("pay_time", format(lng(o, "created_at")));
        c.addProperty("order_no", Store.str(o, "order_no"));
        c.addProperty("order_type", typeOf(o));
        c.addProperty("title", Store.str(o, "title"));
        c.addProperty("name", name);
        c.addProperty("sex", sex);
        c.addProperty("age", parseInt(age, 0));
        c.addProperty("age_str", age + "岁");
        c.addProperty("patient_id", Store.str(p, "patient_id"));
        c.addProperty("cuid", Store.str(o, "order_no"));
        c.addProperty("to_uid", Store.str(o, "order_no"));
        c.addProperty("ill_desc", Store.str(o, "ill_desc"));
        c.addProperty("order_amount", Store.str(o, "order_amount"));
        c.addProperty("surplus_second", (int) remain(o, now));
        c.addProperty("appointed_time_len", serviceMinutes(o) + "分钟");
        c.addProperty("timeout_notice", state(o) == 4 ? Store.str(o, "reason") : "");
        c.addProperty("over_time", o.has("ended_at") ? format(lng(o, "ended_at")) : "");
        long last = lastMessageAt(o);
        c.addProperty("last_time", format(last));
        c.addProperty("last_patient_msg_time", format(last));
        c.addProperty("last_patient_msg_status", 0);
        c.addProperty("read_status", 1);
        c.addProperty("sender_type", 1);
        c.addProperty("doctor_noread_count", 0);
        c.addProperty("can_update_time", canUpdateTime(o, now) ? 1 : 0);
        c.addProperty("history_url", "");
        // The grab panel's lines.
        c.addProperty("string_1", "患者：" + name + " " + (sex == 1 ? "男" : "女") + " " + age + "岁");
        c.addProperty("string_2", Store.str(o, "ill_desc"));
        c.addProperty("string_3", "¥" + Store.str(o, "order_amount"));
        c.addProperty("string_1_red", "");
        c.addProperty("string_2_red", "");
        c.addProperty("button_show", isPool(o) ? "抢单" : "");
        c.addProperty("button_can_use", isPool(o) ? "1" : "0");
        c.addProperty("phone_money_show", typeOf(o) == 7 ? "¥" + Store.str(o, "order_amount") : "");
        c.addProperty("video_money_show", typeOf(o) == 8 ? "¥" + Store.str(o, "order_amount") : "");
        return c;
    }

    private static long lastMessageAt(JsonObject o) {
        long last = lng(o, "created_at");
        for (JsonElement e : Store.arr(o, "messages")) {
            last = Math.max(last, messageAt(o, e.getAsJsonObject()));
        }
        return last;
    }

    // ---------------------------------------------------------------------------------------
    // Messages of a consultation

    /** A message the server sends into the order's conversation (undelivered until the next delivery). */
    private static void addMessage(JsonObject o, String objectName, JsonObject body, long at) {
        JsonObject m = new JsonObject();
        m.addProperty("object", objectName);
        m.add("body", body);
        m.addProperty("at", at);
        m.addProperty("delivered", false);
        Store.arr(o, "messages").add(m);
    }

    private static JsonObject tip(String content, String desc) {
        JsonObject extra = new JsonObject();
        if (!desc.isEmpty()) {
            extra.addProperty("desc", desc);
        }
        return card(content, extra);
    }

    private static JsonObject card(String content, JsonObject extra) {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        if (extra != null && extra.size() > 0) {
            body.add("extra", extra);
        }
        return body;
    }

    /** When a message was sent: "at" (epoch seconds) or "at_minutes" after the order was made. */
    private static long messageAt(JsonObject o, JsonObject m) {
        if (m.has("at")) {
            return lng(m, "at");
        }
        return Math.min(now(), lng(o, "created_at") + 60L * parseInt(Store.str(m, "at_minutes"), 0));
    }

    private static boolean imReady(String uid) {
        RongIMClient im = RongIMClient.getInstance();
        return im.isConnected() && uid.equals(im.getCurrentUserId());
    }

    /** Hands the order's undelivered messages to the doctor's IM, when it is connected as the doctor. */
    private static void deliver(Store s, JsonObject o, String uid) {
        if (!own(o, uid) || !imReady(uid)) {
            return;
        }
        fixTimes(o, now());
        String target = Store.str(o, "order_no");
        for (JsonElement e : Store.arr(o, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("delivered") && m.get("delivered").getAsBoolean()) {
                continue;
            }
            JsonElement body = m.get("body");
            String json = body == null ? "{}" : body.toString();
            RongIMClient.getInstance().injectReceivedMessage(Conversation.ConversationType.PRIVATE, target, target,
                    Store.str(m, "object"), json, messageAt(o, m) * 1000);
            m.addProperty("delivered", true);
        }
    }

    private static void deliverAll(Store s, String uid) {
        if (!imReady(uid)) {
            return;
        }
        for (JsonElement e : orders(s)) {
            deliver(s, e.getAsJsonObject(), uid);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static String pageUrl(String page) {
        String base = StandInServer.baseUrl();
        return (base == null ? "" : base) + "/h5/" + page;
    }

    private static <T> List<T> page(List<T> all, String pageParam, int size) {
        int page = Math.max(1, parseInt(pageParam, 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject findBy(JsonArray array, String field, String value) {
        if (array == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject() && value.equals(Store.str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long lng(JsonObject o, String name) {
        return parseLong(Store.str(o, name));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    /** The reply's data and msg: the sentence the server gives for the action done. */
    private static JsonPrimitive said(Endpoint.Call call, String msg) {
        call.msg = msg;
        return new JsonPrimitive(msg);
    }

    private static String orDefault(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    private static String format(long seconds) {
        return seconds <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static String formatShort(long seconds) {
        return seconds <= 0 ? "" : new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
