/*
 * Holds a parsed consultation-list response. The nested Data object carries dashboard counters,
 * open states, links, three groups of tier strings and the list of Consultation rows. Callers read
 * all of it through the outer getters, and each one first checks whether data is null and returns
 * a fixed fallback (0, -1, "0", "", null or false), so a missing payload never throws. When data
 * exists, most getters return the field exactly as stored, so an absent string field still comes
 * back as null. Only getOrderCount and the two URL builders normalise their values. Rows are read
 * through Consultation's own getters, and some of its fields have setters so a row can be changed
 * after parsing.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import com.dalritec.core.base.ApiClient;

import java.util.List;
import java.util.Locale;

/**
 * 会诊列表解析
 */
public class ConsListResult extends YLResult {

    /**
     * Payload container with only a private constructor and no setters. No code in this class
     * writes its fields, and the outer getters are its only readers. The int fields hold 0 unless
     * they are assigned, so an absent counter reads as 0 rather than failing.
     */
    public static class Data {
        private int cur;
        private int wait_num;
        private int over_num;
        private int wait_red;
        private int talking_num;
        private int taking_red;
        private int video_red;
        private int phone_red;
        private int zhuanjia_red;
        private int over_red;
        /**
         * Read through getProConsStatus, which returns -1 in its place when the whole payload is
         * missing.
         */
        private int fw_open_status;
        private String fw_open_url;
        /**
         * Read through getFastConsStatus, which also returns -1 when data is absent.
         */
        private int jisu_open_status;
        private String jisu_open_url;
        private int jisu_dept_doctor_num; // 当前科室在线医生数
        private int jisu_order_num; // 当前医生等待回复的订单数
        /**
         * Single source for both getProConsOpenUrl and getFastConsOpenUrl; a relative value is
         * joined to the API base URL there.
         */
        private String url;
        private String doctor_qr_code; // 医生二维码地址
        /**
         * Kept as a string, so the server may send an empty value or the text "null";
         * getOrderCount turns both into "0".
         */
        private String order_count;
        private String desc; // 会诊描述
        private String title; // 会诊标题

        private int jisu_red; // 极速会诊未读消息数
        private String show_text_1;
        private String show_text_2;
        private String show_text_notice;
        private int is_show_contact_service; // 工作台服务单位 联系客服电话是否显示 0-否 1是

        private String jisu_putong_price;
        private String jisu_putong_title;
        private String jisu_putong_str_1;
        private String jisu_putong_str_2;
        private String jisu_putong_notice;
        private String jisu_putong_num_1;
        private String jisu_putong_num_2;
        private String jisu_putong_module_show; //普通会诊模块是否展示 1:展示 0:不显示
        private String jisu_putong_can_use; //普通会诊是否可以使用 1:可以 0:不可以


        private String jisu_sanjia_price;
        private String jisu_sanjia_title;
        private String jisu_sanjia_str_1;
        private String jisu_sanjia_str_2;
        private String jisu_sanjia_notice;
        private String jisu_sanjia_num_1;
        private String jisu_sanjia_num_2;
        private String jisu_sanjia_module_show; //三级医院会诊模块是否展示 1:展示 0:不显示
        private String jisu_sanjia_can_use; //三级医院会诊是否可使用 1:可以 0:不可以

        private String jisu_yizhen_price;
        private String jisu_yizhen_title;
        private String jisu_yizhen_str_1;
        private String jisu_yizhen_str_2;
        private String jisu_yizhen_notice;
        private String jisu_yizhen_num_1;
        private String jisu_yizhen_num_2;
        private String jisu_yizhen_module_show; //专家医疗模块是否展示 1:展示 0:不显示
        private String jisu_yizhen_can_use; //专家医疗是否可用 1:可用 0:不可用

        /**
         * Returned by reference through getConsultations and may stay null when the response
         * carries no list.
         */
        private List<Consultation> list;

        private Data() {}
    }

    /**
     * One row of the consultation list. Getters return stored values with no defaults: an absent
     * string is null and an absent number is 0. Setters exist for the display strings, button
     * flags, title, order type, fee texts, update-time flag and last patient message fields, so a
     * row can be adjusted in place after parsing.
     */
    public static class Consultation {
        private String id;
        private String duid;        // 医生 id
        private String create_time; // 订单创建时间
        private String order_no;    // 订单号
        private String title;       // 会诊标题
        private String name;        // 患者名字
        private int sex;            // 患者性别
        private int age;            // 患者年龄
        private String age_str;
        private int read_status;    // 已读未读状态
        private String cuid;        // 留言的分组id
        private int sender_type;    // 发送者类型
        private String last_time;   // 最后回复时间
        private int surplus_second;   // 倒计时时间
        private String appointed_time_len;  // 病患选择的预约会诊时长
        private String timeout_notice;  // 服务超时的提示
        private String string_1;
        private String string_2;
        private String string_3;
        private String patient_id;
        private String order_amount;
        private String string_1_red;
        private String string_2_red;
        private String to_uid;  // 病患的im 用户id
        /**
         * Compared as text by callers of getButton_show; the field is a string, not a boolean.
         */
        private String button_show;  // 按钮是否显示
        private String button_can_use;  // 按钮是否可用
        private int can_update_time;    // 是否能更新指定服务时间
        private int order_type;
        private String phone_money_show; // 电话费用展示
        private String video_money_show; // 视频费用展示
        private int last_patient_msg_status; // 病患发送最后一条消息的状态
        private String last_patient_msg_time; // 病患发送最后一条消息的时间

        private int doctor_noread_count; // 后台返回的医生未读消息数
        private String pay_time;    // 付款时间
        private String over_time;   // 订单过期时间
        private String ill_desc;    // 病情描述
        private String history_url;

        public String getId() {
            return id;
        }

        public String getDuid() {
            return duid;
        }

        public String getCreateTime() {
            return create_time;
        }

        public String getOrderNo() {
            return order_no;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }

        public String getAgeStr() {
            return age_str;
        }

        public int getSex() {
            return sex;
        }

        public int getReadStatus() {
            return read_status;
        }

        public String getCuid() {
            return cuid;
        }

        public int getSenderType() {
            return sender_type;
        }

        public String getLastTime() {
            return last_time;
        }

        public int getSurplusSecond() {
            return surplus_second;
        }

        public String getString_1() {
            return string_1;
        }

        public String getString_2() {
            return string_2;
        }

        public String getString_3() {
            return string_3;
        }

        public String getPatientId() {
            return patient_id;
        }

        public String getOrderAmount() {
            return order_amount;
        }

        public String getString_1_red() {
            return string_1_red;
        }


        public String getString_2_red() {
            return string_2_red;
        }

        /**
         * Exposes to_uid under an IM-oriented name; this field has no setter.
         */
        public String getIMUserId() {
            return to_uid;
        }

        public String getIllDesc() {
            return ill_desc;
        }

        public String getHistoryUrl() {
            return history_url;
        }

        public String getPayTime() {
            return pay_time;
        }

        public String getOverTime() {
            return over_time;
        }

        public String getAppointed_time_len() {
            return appointed_time_len;
        }

        public String getTimeout_notice() {
            return timeout_notice;
        }

        public void setAppointed_time_len(String appointed_time_len) {
            this.appointed_time_len = appointed_time_len;
        }

        public void setTimeout_notice(String timeout_notice) {
            this.timeout_notice = timeout_notice;
        }

        public String getButton_show() {
            return button_show;
        }

        public String getButton_can_use() {
            return button_can_use;
        }

        public int getCan_update_time() {
            return can_update_time;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public String getPhone_money_show() {
            return phone_money_show;
        }

        public String getVideo_money_show() {
            return video_money_show;
        }

        public void setPhone_money_show(String phone_money_show) {
            this.phone_money_show = phone_money_show;
        }

        public void setVideo_money_show(String video_money_show) {
            this.video_money_show = video_money_show;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setString_1(String string_1) {
            this.string_1 = string_1;
        }

        public void setString_2(String string_2) {
            this.string_2 = string_2;
        }

        public void setButton_show(String button_show) {
            this.button_show = button_show;
        }

        public void setButton_can_use(String button_can_use) {
            this.button_can_use = button_can_use;
        }

        public void setString_3(String string_3) {
            this.string_3 = string_3;
        }

        public void setString_1_red(String string_1_red) {
            this.string_1_red = string_1_red;
        }

        public void setString_2_red(String string_2_red) {
            this.string_2_red = string_2_red;
        }

        /**
         * Returns doctor_noread_count, the unread count sent by the server. No setter exists for
         * this field.
         */
        public int getUnreadCount() {
            return doctor_noread_count;
        }

        public void setCan_update_time(int can_update_time) {
            this.can_update_time = can_update_time;
        }

        public int getLast_patient_msg_status() {
            return last_patient_msg_status;
        }

        public void setLast_patient_msg_status(int last_patient_msg_status) {
            this.last_patient_msg_status = last_patient_msg_status;
        }

        public void setLast_patient_msg_time(String last_patient_msg_time) {
            this.last_patient_msg_time = last_patient_msg_time;
        }

        public String getLast_patient_msg_time() {
            return last_patient_msg_time;
        }
    }

    /**
     * Null when the response has no payload; every outer getter below checks it before reading a
     * field.
     */
    private Data data;

    public int getCur() {
        // Returns 0 both for a missing payload and for a parsed value of 0, so callers cannot tell
        // the two apart.
        return null == data ? 0 : data.cur;
    }

    /**
     * Normalises order_count. A missing payload, a null or empty value, or the literal text "null"
     * in any letter case all yield "0". For example, "NULL" gives "0" and "12" gives "12". Other
     * text, such as a single space, passes through unchanged.
     */
    public String getOrderCount() {
        return null == data ? "0" : !TextUtils.isEmpty(data.order_count) && !"null".equalsIgnoreCase(data.order_count) ? data.order_count : "0";
    }

    /**
     * Like the counter getters that follow, this reads the matching *_red field (here wait_red)
     * rather than the *_num field, and returns 0 when data is absent.
     */
    public int getWaitNum() {
        return null == data ? 0 : data.wait_red;
    }

    public int getOverNum() {
        return null == data ? 0 : data.over_red;
    }

    /**
     * Reads the field spelled taking_red.
     */
    public int getTalkingNum() {
        return null == data ? 0 : data.taking_red;
    }

    public int getVideoWaitNum() {
        return null == data ? 0 : data.video_red;
    }

    public int getPhoneWaitNum() {
        return null == data ? 0 : data.phone_red;
    }

    public int getProWaitNum() {
        return null == data ? 0 : data.zhuanjia_red;
    }

    public String getProConsOpenUrl() {
        String url = null == data ? "" : data.url;
        if (TextUtils.isEmpty(url)) return "";
        if (url.startsWith("http")) {
            return url;
        } else {
            return String.format(Locale.CHINESE, "%s/%s", ApiClient.getInstance().getBaseUrl(), url);
        }
    }

    public String getDoctorQRCodeUrl() {
        return null == data ? "" : data.doctor_qr_code;
    }

    public String getConsDesc() {
        return null == data ? "" : data.desc;
    }

    public String getTitle() {
        return null == data ? "" : data.title;
    }

    /**
     * Returns the stored list reference itself, not a copy. It returns null, not an empty list,
     * when data is absent, so callers must check it before iterating.
     */
    public List<Consultation> getConsultations() {
        return null == data ? null : data.list;
    }

    public int getFastWaitNum() {
        return null == data ? 0 : data.jisu_red;
    }

    public String getShowText1() {
        return null == data ? "" : data.show_text_1;
    }

    public String getShowText2() {
        return null == data ? "" : data.show_text_2;
    }

    public String getShowTextNotice() {
        return null == data ? "" : data.show_text_notice;
    }

    /**
     * True only when the flag is exactly 1; 0, any other number or a missing payload all give
     * false.
     */
    public boolean isShowContactService() {
        return null != data && 1 == data.is_show_contact_service;
    }

    /**
     * Falls back to -1 rather than 0, so a caller can tell a missing payload from a parsed status
     * of 0.
     */
    public int getProConsStatus() {
        return null == data ? -1 : data.fw_open_status;
    }

    /**
     * Uses the same url field and the same steps as getProConsOpenUrl, so for one response both
     * methods return the same string.
     */
    public String getFastConsOpenUrl() {
        String url = null == data ? "" : data.url;
        if (TextUtils.isEmpty(url)) return "";
        if (url.startsWith("http")) {
            return url;
        } else {
            return String.format(Locale.CHINESE, "%s/%s", ApiClient.getInstance().getBaseUrl(), url);
        }
    }

    public int getFastConsStatus() {
        return null == data ? -1 : data.jisu_open_status;
    }

    public int getFastConsDoctorCount() {
        return null == data ? 0 : data.jisu_dept_doctor_num;
    }

    public int getFastConsOrderCount() {
        return null == data ? 0 : data.jisu_order_num;
    }

    /**
     * The jisu_putong, jisu_sanjia and jisu_yizhen text getters below share one rule: they return
     * "" when data is absent, and otherwise the stored string, which may still be null.
     */
    public String getjisu_putong_price() {
        return null == data ? "" : data.jisu_putong_price;
    }

    public String getjisu_putong_title() {
        return null == data ? "" : data.jisu_putong_title;
    }

    public String getjisu_putong_str_1() {
        return null == data ? "" : data.jisu_putong_str_1;
    }

    public String getjisu_putong_str_2() {
        return null == data ? "" : data.jisu_putong_str_2;
    }

    public String getjisu_putong_notice() {
        return null == data ? "" : data.jisu_putong_notice;
    }

    public String getjisu_putong_num_1() {
        return null == data ? "" : data.jisu_putong_num_1;
    }

    public String getjisu_putong_num_2() {
        return null == data ? "" : data.jisu_putong_num_2;
    }

    public String getjisu_sanjia_price() {
        return null == data ? "" : data.jisu_sanjia_price;
    }

    public String getjisu_sanjia_title() {
        return null == data ? "" : data.jisu_sanjia_title;
    }

    public String getjisu_sanjia_str_1() {
        return null == data ? "" : data.jisu_sanjia_str_1;
    }

    public String getjisu_sanjia_str_2() {
        return null == data ? "" : data.jisu_sanjia_str_2;
    }

    public String getjisu_sanjia_notice() {
        return null == data ? "" : data.jisu_sanjia_notice;
    }

    public String getjisu_sanjia_num_1() {
        return null == data ? "" : data.jisu_sanjia_num_1;
    }

    public String getjisu_sanjia_num_2() {
        return null == data ? "" : data.jisu_sanjia_num_2;
    }

    public String getjisu_yizhen_title() {
        return null == data ? "" : data.jisu_yizhen_title;
    }

    public String getjisu_yizhen_price() {
        return null == data ? "" : data.jisu_yizhen_price;
    }

    public String getjisu_yizhen_str_1() {
        return null == data ? "" : data.jisu_yizhen_str_1;
    }

    public String getjisu_yizhen_str_2() {
        return null == data ? "" : data.jisu_yizhen_str_2;
    }

    public String getjisu_yizhen_notice() {
        return null == data ? "" : data.jisu_yizhen_notice;
    }

    public String getjisu_yizhen_num_1() {
        return null == data ? "" : data.jisu_yizhen_num_1;
    }

    public String getjisu_yizhen_num_2() {
        return null == data ? "" : data.jisu_yizhen_num_2;
    }

    /**
     * The six module flags compare against "1" using "1".equals. A null field, "0", " 1", any
     * other text or a missing payload therefore gives false.
     */
    public boolean jisu_putong_can_show() {
        return null != data && "1".equals(data.jisu_putong_module_show);
    }

    public boolean jisu_putong_can_use() {
        return null != data && "1".equals(data.jisu_putong_can_use);
    }

    public boolean jisu_sanjia_can_show() {
        return null != data && "1".equals(data.jisu_sanjia_module_show);
    }

    public boolean jisu_sanjia_can_use() {
        return null != data && "1".equals(data.jisu_sanjia_can_use);
    }

    public boolean jisu_yizhen_can_show() {
        return null != data && "1".equals(data.jisu_yizhen_module_show);
    }

    public boolean jisu_yizhen_can_use() {
        return null != data && "1".equals(data.jisu_yizhen_can_use);
    }
}
