/*
 * Holds one consultation order's details as a plain bean. The response's data field carries a
 * DataBean that exposes each order attribute through a matching getter and setter pair, with no
 * checks or defaults.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class ConsOrderDetail extends YLResult {

    /**
     * Null until a parsed payload or setData fills it, so callers should check getData before use.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Order record whose fields mirror the response keys one to one. Number fields read 0 and
     * other fields read null until they are assigned. Each setter just overwrites its field, and
     * no two fields are kept in step with each other.
     */
    public static class DataBean {

        private int id;
        private String create_time;
        private String order_no;
        private int doctor_id;
        private String doctor_name;
        private int patient_id;
        private String patient_name;
        private int patient_age;
        private int patient_sex;
        private String patient_phone;
        private String disease_desc;
        /**
         * Held as an int here, while ConsListResult.Consultation keeps its cuid as a string.
         */
        private int cuid;
        private int puid;
        private int order_type;
        /**
         * The paid amount is a double, while order_amount below stays a string, so the two need
         * different formatting and comparison.
         */
        private double pay_amount;
        private int customer_patient_id;
        private int order_state;
        private int accepts_state;
        /**
         * Kept as server text; nothing here converts it into a number or a time unit.
         */
        private String one_service_duration;
        private String order_amount;
        /**
         * Returned and stored by reference through getImages and setImages; null when the order
         * has no images set.
         */
        private List<String> images;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public int getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(int doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        public int getPatient_id() {
            return patient_id;
        }

        public void setPatient_id(int patient_id) {
            this.patient_id = patient_id;
        }

        public String getPatient_name() {
            return patient_name;
        }

        public void setPatient_name(String patient_name) {
            this.patient_name = patient_name;
        }

        public int getPatient_age() {
            return patient_age;
        }

        public void setPatient_age(int patient_age) {
            this.patient_age = patient_age;
        }

        public int getPatient_sex() {
            return patient_sex;
        }

        public void setPatient_sex(int patient_sex) {
            this.patient_sex = patient_sex;
        }

        public String getPatient_phone() {
            return patient_phone;
        }

        public void setPatient_phone(String patient_phone) {
            this.patient_phone = patient_phone;
        }

        public String getDisease_desc() {
            return disease_desc;
        }

        public void setDisease_desc(String disease_desc) {
            this.disease_desc = disease_desc;
        }

        public int getCuid() {
            return cuid;
        }

        public void setCuid(int cuid) {
            this.cuid = cuid;
        }

        public int getPuid() {
            return puid;
        }

        public void setPuid(int puid) {
            this.puid = puid;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public double getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(double pay_amount) {
            this.pay_amount = pay_amount;
        }

        public int getCustomer_patient_id() {
            return customer_patient_id;
        }

        public void setCustomer_patient_id(int customer_patient_id) {
            this.customer_patient_id = customer_patient_id;
        }

        public int getOrder_state() {
            return order_state;
        }

        public void setOrder_state(int order_state) {
            this.order_state = order_state;
        }

        public int getAccepts_state() {
            return accepts_state;
        }

        public void setAccepts_state(int accepts_state) {
            this.accepts_state = accepts_state;
        }

        public String getOne_service_duration() {
            return one_service_duration;
        }

        public void setOne_service_duration(String one_service_duration) {
            this.one_service_duration = one_service_duration;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

    }
}
