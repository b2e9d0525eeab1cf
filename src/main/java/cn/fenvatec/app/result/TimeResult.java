/*
 * Models a response that offers day, hour and minute choices as lists of options, plus a selected
 * value for each as a string, a notice text and an int can_update flag. Days are DayBean pairs of
 * a display string and a time string, while hours and minutes are plain strings. Every field has a
 * plain getter and setter, and no field is checked or derived.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class TimeResult extends YLResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String notice;
        /**
         * Kept as a string like the hour options, so compare it with equals rather than as a
         * number.
         */
        private String select_hour;
        /**
         * An int, not a boolean; it reads 0 when never set.
         */
        private int can_update;
        private String select_minute;
        private String select_day;
        private List<String> minute;
        /**
         * Each entry pairs its shown text with its day_time string.
         */
        private List<DayBean> day;
        private List<String> hour;

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getSelect_hour() {
            return select_hour;
        }

        public void setSelect_hour(String select_hour) {
            this.select_hour = select_hour;
        }

        public int getCan_update() {
            return can_update;
        }

        public void setCan_update(int can_update) {
            this.can_update = can_update;
        }

        public String getSelect_minute() {
            return select_minute;
        }

        public void setSelect_minute(String select_minute) {
            this.select_minute = select_minute;
        }

        public String getSelect_day() {
            return select_day;
        }

        public void setSelect_day(String select_day) {
            this.select_day = select_day;
        }

        public List<String> getMinute() {
            return minute;
        }

        public void setMinute(List<String> minute) {
            this.minute = minute;
        }

        public List<DayBean> getDay() {
            return day;
        }

        public void setDay(List<DayBean> day) {
            this.day = day;
        }

        public List<String> getHour() {
            return hour;
        }

        public void setHour(List<String> hour) {
            this.hour = hour;
        }

        public static class DayBean {

            private String day_show;
            private String day_time;

            public String getDay_show() {
                return day_show;
            }

            public void setDay_show(String day_show) {
                this.day_show = day_show;
            }

            public String getDay_time() {
                return day_time;
            }

            public void setDay_time(String day_time) {
                this.day_time = day_time;
            }
        }
    }
}
