/*
 * Holds a response carrying a user profile (name, hospital, title, avatar, notices and status
 * codes), plus two nested holders: a token and uid pair, and a larger status payload. The outer
 * class wraps one optional UserInfo and forwards each getter to it, falling back to an empty
 * string or zero when no payload arrived, so callers need no null check on the wrapper. A stored
 * UserInfo can be partly rewritten from a later response through updateAvatarInfo, and either
 * object can be turned back into JSON with Gson. UserStatusInfo is also the payload type of
 * UserStatusResult, and its int codes are turned into booleans by its is/has methods.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;

public class UserInfoResult extends YLResult {

    /**
     * Null when the response had no payload; every forwarding getter below checks it before
     * reading.
     */
    private UserInfo data;

    /**
     * String forwarders return "" only when data is null; if data exists but a field was never
     * set, the field's null is passed through unchanged.
     */
    public String getMobile() {
        return data == null ? "" : data.getMobile();
    }

    public String getName() {
        return data == null ? "" : data.getName();
    }

    public String getMedicalTitle() {
        return data == null ? "" : data.getMedicalTitle();
    }

    public String getDoctorId() {
        return data == null ? "" : data.getDoctorId();
    }

    public String getHospitalName() {
        return data == null ? "" : data.getHospitalName();
    }

    public String getHeadImage() {
        return data == null ? "" : data.getHeadImage();
    }

    /**
     * Int forwarders return 0 both for a missing payload and for a payload whose field is 0, so
     * callers cannot tell the two cases apart.
     */
    public int getAuthenStatus() {
        return data == null ? 0 : data.getAuthenStatus();
    }

    public String getHeadImageAudit() {
        return data == null ? "" : data.getHeadImageAudit();
    }

    public int getAdeptStatus() {
        return data == null ? 0 : data.getAdeptStatus();
    }

    public int getIntroSet() {
        return data == null ? 0 : data.getIntroSet();
    }

    public int getAdeptSet() {
        return data == null ? 0 : data.getAdeptSet();
    }

    public int getIntroStatus() {
        return data == null ? 0 : data.getIntroStatus();
    }

    public String getDept2Name() {
        return data == null ? "" : data.getDept2Name();
    }

    public int getHeadStatus() {
        return data == null ? 0 : data.getHeadStatus();
    }

    public int getHeadSet() {
        return data == null ? 0 : data.getHeadSet();
    }

    public String getAdeptIntroduction() {
        return data == null ? "" : data.getAdeptIntroduction();
    }

    public String getAdeptNotice() {
        return data == null ? "" : data.getAdeptNotice();
    }

    public String getAuthenNotice() {
        return data == null ? "" : data.getAuthenNotice();
    }

    public String getIntroduction() {
        return data == null ? "" : data.getIntroduction();
    }

    public String getIntroNotice() {
        return data == null ? "" : data.getIntroNotice();
    }

    public String getHeadNotice() {
        return data == null ? "" : data.getHeadNotice();
    }

    /**
     * Serializes the payload with a new Gson instance on each call, using the Java field names
     * such as head_image as keys; with Gson's defaults, null fields are left out. When there is no
     * payload it returns the literal {}, so the result is always JSON object text.
     */
    public String getUserInfoJsonString() {
        return null != data ? new Gson().toJson(data) : "{}";
    }

    /**
     * Field names are snake_case, and Gson, with no naming policy set here, uses them unchanged as
     * JSON keys; the getters return the raw values, including null for unset strings.
     */
    public static class UserInfo {
        private String name;
        private String medical_title;
        private String doctor_id;
        private String hospital_name;
        private String mobile;
        private String head_image;
        private int authen_status;
        private String head_image_audit;
        private int head_status;
        private int adept_status;
        private int intro_set;
        private int intro_status;
        private String authen_notice;
        private int adept_set;
        private int head_set;
        private String dept2_name;
        private String adept_introduction;
        private String adept_notice;
        private String introduction;
        private String intro_notice;
        private String head_notice;
        /**
         * These two fields have getters on UserInfo only; the outer class has no forwarders for
         * them.
         */
        private String authen_video_notice;
        private int authen_video_status;

        public String getName() {
            return name;
        }

        public String getMedicalTitle() {
            return medical_title;
        }

        public String getDoctorId() {
            return doctor_id;
        }

        public String getHospitalName() {
            return hospital_name;
        }

        public String getMobile() {
            return mobile;
        }

        public int getAuthenStatus() {
            return authen_status;
        }

        public String getHeadImageAudit() {
            return head_image_audit;
        }

        public int getAdeptStatus() {
            return adept_status;
        }

        public int getIntroSet() {
            return intro_set;
        }

        public int getAdeptSet() {
            return adept_set;
        }

        public int getIntroStatus() {
            return intro_status;
        }

        public String getDept2Name() {
            return dept2_name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public int getHeadStatus() {
            return head_status;
        }

        public int getHeadSet() {
            return head_set;
        }

        public String getAdeptIntroduction() {
            return adept_introduction;
        }

        public String getAdeptNotice() {
            return adept_notice;
        }

        public String getAuthenNotice() {
            return authen_notice;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getIntroNotice() {
            return intro_notice;
        }

        public String getHeadNotice() {
            return head_notice;
        }

        public String getAuthenVideoNotice() {
            return authen_video_notice;
        }

        public int getAuthenVideoStatus() {
            return authen_video_status;
        }

        /**
         * Same Gson serialization as getUserInfoJsonString, but applied to this instance, so it
         * never falls back to {}.
         */
        public String getJsonString() {
            return new Gson().toJson(this);
        }

        /**
         * 更新本地存储的用户信息中，头像信息字段内容
         *
         * @param result 绑定头像返回的实体
         */
        public void updateAvatarInfo(UserInfoResult result) {
            // A null result, or one whose isSuccess is false, leaves this object unchanged. The
            // fields are read straight from result.data, which is allowed because UserInfo is
            // nested inside UserInfoResult. For example, if the stored copy has head_status 0 and
            // a successful result carries 1, head_status becomes 1 after the call while mobile,
            // name and every other non-head field keep their stored values.
            if (result != null && result.isSuccess()) {
                // The four head fields are copied together so the set flag, status, notice and
                // audit image all come from the same response.
                this.head_set = result.data.head_set;
                this.head_status = result.data.head_status;
                this.head_notice = result.data.head_notice;
                this.head_image_audit = result.data.head_image_audit;
            }
        }
    }

    /**
     * Plain mutable pair of token and uid strings; both stay null until they are set.
     */
    public static class UserAuthInfo {
        private String token;
        private String uid;

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Status payload that UserStatusResult also uses. isBindWeChat, isConsultOpen, isCheckFace,
     * isUgcAuth, isUgcDeleteAuth, isNeedVideoAuthen, isRequiredAnswer and isAlertAuth each test
     * their code for exactly 1, so 0 (the int default when a value is never set) and any other
     * value read as false. The other int fields are returned unchanged.
     */
    public static class UserStatusInfo {

        private int authen_status;
        private String authen_resaon;
        private int authen_video_status;
        private String name;
        private String hospital_name;
        private String dept2_name;
        private String head_image;
        private String answerauth;
        private String medical_title;
        private String consult_desc;
        private int consult_num;
        private int consult_open;
        private String consult_show_desc;
        private String bankcard_id;
        /**
         * Money amounts are binary floats, so a value such as 0.1 is stored only approximately.
         */
        private float total_money;
        private float yest_money;
        private int last_authen;
        private int userstatus;
        private String invit_name;
        private String invit_amount;
        private int help_num;
        private int coupe_num;
        private int yest_help_num;
        private int yest_coupe_num;
        private String mobile;
        private int type;
        private String main_page;
        private int expire_num;
        private int is_appoint;
        private int is_need_video_authen;
        private int bingli_num;
        private int note_num;
        private int ugc_num;
        private int wemedia_num;
        private int bingli_auth;
        private int note_auth;
        private int ugc_auth;
        private int wemedia_auth;
        private int bingli_deny_num;
        private int note_deny_num;
        private int wemedia_remake_num;
        private int message_num;
        private int message_num_js;
        private int message_num_new;
        private int consult_num_js;
        private int card_bank_status;
        private int text_answer_num;
        private int voice_answer_num;
        private int like_num;
        private int yest_like_num;
        private String text_answer_tips;
        private String voice_answer_tips;
        private int ugc_answer_num;
        private String fail_reason;
        private int bind_wechat;
        /**
         * The only field with an uppercase prefix; it is written by setYL_menzhen_num_str and read
         * by getYLMenZhenNum.
         */
        private int YL_menzhen_num;
        private int have_editor;
        private String card_id;
        private String doctor_id;
        private int is_check_face;
        private int ugc_delete_auth;
        private int is_alert_auth;
        private String consult_link;
        private String consult_tips;
        private String video_unit_price;
        private String consult_model;
        private String lower_config_phone;//下级用户提示文案
        private int dk_dj_authorization_status;
        private boolean open_ugc_page; //是否打开说说页面
        private int video_litpic_horizontal;

        public int getDkDjAuthorizationStatus(){
            return dk_dj_authorization_status;
        }
        public boolean isOpenUgcPage(){
            return open_ugc_page;
        }

        //视频封面是否横版展示
        public boolean hasVideoLitpic() {
            return video_litpic_horizontal == 1;
        }

        //是否是极速问诊
        public boolean isConsultModelFast() {
            // The literal is on the left of equals, so a null consult_model gives false instead of
            // throwing; the same holds for isConsultModelPro.
            return "jisu".equals(consult_model);
        }
        //是否是专家问诊（专业版）
        public boolean isConsultModelPro() {
            return "zhuanjia".equals(consult_model);
        }

        public boolean hasConsultModel() {
            // True for any non-empty value, even one that matches neither the fast nor the pro
            // literal.
            return !TextUtils.isEmpty(consult_model);
        }
        public String getVideoUnitPrice() {
            return video_unit_price;
        }
        public String getConsultUrl() {
            return consult_link;
        }
        public String getConsultTips() {
            return consult_tips;
        }
        public int getNote_auth() {
            return note_auth;
        }

        public boolean isBindWeChat() {
            return bind_wechat == 1;
        }

        public int getBingli_num() {
            return bingli_num;
        }

        public int getNote_num() {
            return note_num;
        }

        public int getWemedia_num() {
            return wemedia_num;
        }

        public int getBingli_auth() {
            return bingli_auth;
        }

        public int getWemedia_auth() {
            return wemedia_auth;
        }

        public int getBingli_deny_num() {
            return bingli_deny_num;
        }

        public int getNote_deny_num() {
            return note_deny_num;
        }

        public int getWemedia_remake_num() {
            return wemedia_remake_num;
        }

        public int getMessageNum() {
            return message_num;
        }
        public int getMessageNumNew() {
            return message_num_new;
        }

        public int getJsMessageNum() {
            return message_num_js;
        }

        public int getJsConsultNum() {
            return consult_num_js;
        }

        public int getAuthenStatus() {
            return authen_status;
        }

        public String getAuthenResaon() {
            return authen_resaon;
        }
        //是否要显示视频认证的红点
        public boolean showVideoAuthenRedPoint(){
            // Only status 2 gives true; 0, 1 and every other value give false.
            return authen_video_status ==2;
        }

        /**
         * Reads fail_reason, which is a separate field from the authen_resaon returned by
         * getAuthenResaon.
         */
        public String getUserFailReason(){
            return fail_reason;
        }

        public String getConsultDesc() {
            return consult_desc;
        }
        public String getMainPage(){
            return main_page;
        }
        public int getConsultNum() {
            return consult_num;
        }

        public boolean isConsultOpen() {
            return consult_open == 1;
        }
        public int getLastAuthen(){
            return last_authen;
        }

        public int getType() {
            return type;
        }

        public int getExpireNum() {
            return expire_num;
        }

        public int getAuthenVideoStatus() {
            return authen_video_status;
        }

        public String getName() {
            // TextUtils.isEmpty treats null and "" alike, so getName, getHospitalName,
            // getDept2Name and getMedicalTitle never return null. getHeadImage and getMobile
            // return their raw value and can.
            return TextUtils.isEmpty(name) ? "" : name;
        }

        public String getHospitalName() {
            return TextUtils.isEmpty(hospital_name) ? "" : hospital_name;
        }

        public String getDept2Name() {
            return TextUtils.isEmpty(dept2_name) ? "" : dept2_name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public String getMedicalTitle() {
            return TextUtils.isEmpty(medical_title) ? "" : medical_title;
        }

        public String getInvitName() { return invit_name; }

        public String getInvitAmount() { return invit_amount; }

        public int getCoupeNum() {
            return coupe_num;
        }

        public int getHelpNum() {
            return help_num;
        }
        public int getLikeNum() {
            return like_num;
        }

        public int getYestLikeNum() {
            return yest_like_num;
        }

        public boolean isCheckFace() {
            return is_check_face == 1;
        }

        public boolean isUgcAuth() {
            return ugc_auth == 1;
        }

        public boolean isUgcDeleteAuth() { return ugc_delete_auth == 1; }

        public boolean isNeedVideoAuthen() {
            return 1 == is_need_video_authen;
        }

        public int getUserStatus() {
            return userstatus;
        }
        public void setYL_menzhen_num_str(int menzhenNum) {
            // Overwrites the count that getYLMenZhenNum returns.
            YL_menzhen_num = menzhenNum;
        }
        public int getYestHelpNum() {
            return yest_help_num;
        }

        public int getYLMenZhenNum() {
            return YL_menzhen_num;
        }

        public int getYestCoupeNum() {
            return yest_coupe_num;
        }

        public int getHave_editor() {
            return have_editor;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Backed by is_appoint, not by a field with a matching name.
         */
        public boolean isRequiredAnswer() {
            return is_appoint == 1;
        }

        /**
         * The setters below change only this in-memory object, letting single counters and flags
         * be adjusted without replacing the whole payload.
         */
        public void setName(String name) {
            this.name = name;
        }

        public void setCardId(String card_id) {
            this.card_id = card_id;
        }

        public void setNote_auth(int note_auth) {
            this.note_auth = note_auth;
        }

        public int getUgcNum() {
            return ugc_num;
        }

        public String getBankcardId() {
            return bankcard_id;
        }
        public float getTotalMoney() {
            return total_money;
        }

        public float getYestMoney() {
            return yest_money;
        }

        public String getCardId() {
            return card_id;
        }


        public void setWemedia_auth(int wemedia_auth) {
            this.wemedia_auth = wemedia_auth;
        }

        public void setBingli_auth(int bingli_auth) {
            this.bingli_auth = bingli_auth;
        }

        public void setWemedia_num(int wemedia_num) {
            this.wemedia_num = wemedia_num;
        }

        public void setBingli_deny_num(int bingli_deny_num) {
            this.bingli_deny_num = bingli_deny_num;
        }

        public void setNote_deny_num(int note_deny_num) {
            this.note_deny_num = note_deny_num;
        }

        public void setBingli_num(int bingli_num) {
            this.bingli_num = bingli_num;
        }

        public void setNote_num(int note_num) {
            this.note_num = note_num;
        }

        public void setWemedia_remake_num(int wemedia_remake_num) {
            this.wemedia_remake_num = wemedia_remake_num;
        }

        public void setHave_editor(int have_editor) {
            this.have_editor = have_editor;
        }

        public String getAnswerAuth() {
            return answerauth;
        }
        public int getCardBankStatus() {
            return card_bank_status;
        }
        public String getDoctorId() {
            return doctor_id;
        }

        public String getLowerConfigPhone(){
            return lower_config_phone;
        }
        /**
         * 判断是否首次查看医生状态
         */
        public boolean firstConsStateTip() {
            // Only the exact string "1" gives true; null, "" and "0" give false.
            return "1".equals(consult_show_desc);
        }

        public boolean hasDoctorId() {
            // False for null, for empty and for the string "0"; for example "0" gives false and
            // "1024" gives true.
            return !TextUtils.isEmpty(doctor_id) && !"0".equals(doctor_id);
        }

        public boolean isAlertAuth() {
            return is_alert_auth == 1;
        }

        public boolean hasLive(){
            // A substring test, not a split into items: "12" and "3,12" both give true, and null
            // or "" gives false.
            return !TextUtils.isEmpty(answerauth) && answerauth.contains("12");
        }

        public int getVoiceAnswerNum() {
            return voice_answer_num;
        }

        public int getTextAnswerNum() {
            return text_answer_num;
        }

        public String getVoiceAnswerTips() {
            return voice_answer_tips;
        }

        public String getTextAnswerTips() {
            return text_answer_tips;
        }

        public int getUgcAnswerNum() {
            return ugc_answer_num;
        }
    }

}
