/*
 * Unwraps a nested Data object into diagnoses, patient details and a herbal drug list that pairs
 * HerbalInfo entries with one UsageInfo. Each getter returns null when data is absent. The nested
 * classes expose their values as public fields or plain getters.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

public class PresInfoBResult extends YLResult {

    private Data data;

    public List<Diagnosis> getDiagnosis() {
        return data == null ? null : data.diseaseDiagList;
    }

    public PresDrugList getPresDrugList() {
        return data == null ? null : data.presDrugList;
    }

    public PresPatientResult.PresPatient getPresPatient() {
        return data == null ? null : data.moreInfo;
    }

    public static class Data {

        /**
         * 诊断数据列表
         */
        private List<Diagnosis> diseaseDiagList;

        /**
         * 中草药
         */
    	 private PresDrugList presDrugList;

        /**
         * 患者信息
         */
        private PresPatientResult.PresPatient moreInfo;

        private Data() {
        }

    }

    /**
     * Public fields with no defaults: herbalInfo and usageInfo stay null unless assigned, so
     * readers must null-check both.
     */
    public static class PresDrugList {
    	public ArrayList<HerbalInfo> herbalInfo;
    	public UsageInfo usageInfo;
    }
    
    /**
     * Every value, including counts such as total_nums and use_days, is held as text; convert and
     * validate it before doing arithmetic.
     */
    public static class UsageInfo {
    	
        /**
         * 处方ID
         */
    	public String pres_id;

        /**
         * 用法用量-id
         */
        public String id;

        /**
         * 备注
         */
        public String remarks;

        /**
         * 是否使用煎煮机
         */
        public String is_use_boi;

        /**
         * 总剂数
         */
        public String total_nums;
        
        /**
         * 用药频率
         */
        public String use_frequency;

        /**
         * 用药时长(天数)
         */
        public String use_days;
        
        /**
         * 用药方法
         */
        public String use_method;
        
        /**
         * 每次用药
         */
        public String once_use_medicine;
        
        /**
         * 每次用药-单位
         */
        public String once_use_units;
        
        public String herbal_medicine;
    	
    }
    
    /**
     * One herb line of the prescription; use_medicine_value is text and must be parsed before it
     * is used as a number.
     */
    public static class HerbalInfo {
    	
        /**
         * 处方ID
         */
    	public String pres_id;

        /**
         * 中草药-id
         */
        public String id;

        /**
         * 备注
         */
        public String remarks;

        /**
         * 中草药名称
         */
        public String herbal_name;
        
        /**
         * 中草药数量
         */
        public String use_medicine_value;
        
        /**
         * 中草药数量-单位
         */
        public String use_medicine_units;
    	
    }
    
    /**
     * Separate from PresDiagnosisResult.Diagnosis even though the layout is the same, so a List of
     * one cannot be passed where the other is expected.
     */
    public static class Diagnosis {

        private String diagId;

        private String content;

        public String getContent() {
            return content;
        }

        public String getDiagId() {
            return diagId;
        }

    }

}
