/*
 * Wraps the details the video or phone consultation screen needs for one order. Detail holds the
 * raw server fields, and its predicates turn them into display decisions: which action buttons to
 * show, and whether the current time falls inside the appointed phone window. Several setters let
 * callers overwrite fields after parsing.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 询医、快速开处方、面诊预约 中的视频通话界面 的返回
 * </pre>
 */

public class ConsDetailResult extends YLResult {

    private Detail data;

    public Detail getDetail() {
        // Returns null when the payload is missing; callers must check before calling Detail
        // methods.
        return data;
    }

    public static class Detail {
        private int accepts_state;
        /**
         * Compared with the current time divided by 1000, so it is read as seconds since the
         * epoch, like appointed_time_start.
         */
        private long appointed_time_end;
        private long appointed_time_start;
        private String tip;
        private String livebroadcast;
        private int triage;// 	分诊，值为1表示参与分诊，值为0表示不参与分诊
        private String prescribing;
        private String lishi_oid;
        private String lishi_to_uid;
        private String lishi_order_count_tip;
        private String lishi_name;
        private String lishi_order_url;
        private String over_time;
        // 视频是否静音 0为取消 1为开启
        private int is_silent;
        private int order_type;
        private int order_state;

        /**
         * 	关联赠送医生患者数字的描述
         */
        private String give_user_num_tip;

        // 推送有效时间秒数(开方按钮状态下)
        private long remain;


        //订单id
        private String order_no;

        /**
         * 询医转电话接诊时间
         */
        private String phone_set_time;
        public int getAcceptsState() {
            return accepts_state;
        }

        public long getAppointedTimeEnd() {
            return appointed_time_end;
        }

        public long getAppointedTimeStart() {
            return appointed_time_start;
        }

        public String getCuid_customeruserinfo() {
            return cuid_customeruserinfo;
        }

        public String getGive_user_num_tip() {
            return give_user_num_tip;
        }

        public String getLishi_name() {
            return lishi_name;
        }

        public String getLishi_oid() {
            return lishi_oid;
        }

        public String getLishi_order_count_tip() {
            return lishi_order_count_tip;
        }

        public String getLishi_order_url() {
            return lishi_order_url;
        }

        public String getLishi_to_uid() {
            return lishi_to_uid;
        }

        public int getOrderState() {
            return order_state;
        }

        public String getOrder_no() {
            return order_no;
        }

        public int getOrder_type() {
            return order_type;
        }

        public String getOverTime() {
            return over_time;
        }

        public String getPhone_set_time() {
            return phone_set_time;
        }
        public long getRemain() {
            return remain;
        }

        public String getTip() {
            return tip;
        }

        public boolean getTriage() {
            // Only 1 means triage; any other value, including an absent field read as 0, gives
            // false.
            return triage == 1;
        }

        public long getVideo_one_service_seconds() {
            return video_one_service_seconds;
        }

        public boolean isFastCons() {
            // Order types 2, 3 and 4 all count as fast consultation; any other type does not.
            return order_type == 2 || order_type == 3 || order_type == 4;
        }

        public boolean isSilent(){
            return is_silent == 1;
        }

        /**
         * 电话通话按钮是否开启
         */
        public boolean phoneCallEnable(){
            // Both ends are inclusive: with start 1000 and end 2000, a current second from 1000
            // through 2000 enables the call, 999 or 2001 does not. With phoneCallEnd and
            // phoneCallNotStart this splits time into three disjoint cases when start is not after
            // end.
            return (System.currentTimeMillis() / 1000) >= getAppointedTimeStart() && (System.currentTimeMillis() / 1000) <= getAppointedTimeEnd();
        }

        /**
         * 电话咨询是否结束
         */
        public boolean phoneCallEnd(){
            // Strictly after the end: at exactly the end second the call is still enabled, not
            // ended.
            return System.currentTimeMillis() / 1000 > getAppointedTimeEnd();
        }

        /**
         * 电话咨询是否尚未开始
         */
        public boolean phoneCallNotStart(){
            // Strictly before start, so the start second itself already counts as enabled.
            return System.currentTimeMillis() / 1000 < getAppointedTimeStart();
        }
        /**
         * Declared after the methods but still an ordinary field of Detail; field position does
         * not affect parsing or access.
         */
        private      String cuid_customeruserinfo;
        private long video_one_service_seconds;

        public void setCuid_customeruserinfo(String cuid_customeruserinfo) {
            this.cuid_customeruserinfo = cuid_customeruserinfo;
        }

        public void setGive_user_num_tip(String give_user_num_tip) {
            this.give_user_num_tip = give_user_num_tip;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public void setPhone_set_time(String phone_set_time) {
            this.phone_set_time = phone_set_time;
        }

        public void setVideo_one_service_seconds(long video_one_service_seconds) {
            this.video_one_service_seconds = video_one_service_seconds;
        }

        public boolean showPhoneCallAction() {
            // The phone-call button needs both order type 7 and accepts state 2; either alone is
            // not enough.
            return getOrder_type() == 7 && getAcceptsState() == 2;
        }

        /**
         * 是否显示开处方
         */
        public boolean showPresAction() {
            // Only the string "0" shows the action; null or any other value hides it.
            return "0".equals(prescribing);
        }

        /**
         * 是否显示视频通话
         */
        public boolean showVideoCallAction() {
            // Same rule as showPresAction, applied to livebroadcast.
            return "0".equals(livebroadcast);
        }

    }
}
