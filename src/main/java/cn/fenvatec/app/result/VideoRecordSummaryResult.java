/*
 * Reads an example link, a new-doctor flag and six remark texts from nested Data and Texts
 * objects. It returns "" or false when either level is missing. Texts five and six are split on
 * dots: each A getter returns the first piece and each B getter the second.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class VideoRecordSummaryResult extends YLResult {
    private Data data;

    public String getDemoUrl() {
        return data == null ? "" : data.example_link;
    }

    /**
     * Empty only when data or remark is null; a null text_1 inside a present remark comes back as
     * null, and the same holds for texts two to four.
     */
    public String getTextA() {
        return data == null || data.remark == null ? "" : data.remark.text_1;
    }

    public String getTextB() {
        return data == null || data.remark == null ? "" : data.remark.text_2;
    }

    public String getTextC() {
        return data == null || data.remark == null ? "" : data.remark.text_3;
    }

    public String getTextD() {
        return data == null || data.remark == null ? "" : data.remark.text_4;
    }

    /**
     * Splits on a literal dot, escaped because split takes a regex. "abc.def" gives "abc", and
     * "abc" gives "abc". "..." yields an empty array once trailing empty strings are dropped, so
     * the length check returns "". A null text_5 inside a present remark makes split throw
     * NullPointerException.
     */
    public String getTextEA() {
        String eText = data == null || data.remark == null ? "" : data.remark.text_5;
        String[] textEs = eText.split("\\.");
        if (textEs != null && textEs.length > 0) {
            return textEs[0];
        }
        return "";
    }

    /**
     * Takes the second piece: "abc.def.ghi" gives "def" and drops the rest, while "abc" or "abc."
     * gives "".
     */
    public String getTextEB() {
        String eText = data == null || data.remark == null ? "" : data.remark.text_5;
        String[] textEs = eText.split("\\.");
        if (textEs != null && textEs.length > 1) {
            return textEs[1];
        }
        return "";
    }

    /**
     * Uses the same splitting as getTextEA, applied to text_6, including the NullPointerException
     * when text_6 is null in a present remark.
     */
    public String getTextFA() {
        String fText = data == null || data.remark == null ? "" : data.remark.text_6;
        String[] textFs = fText.split("\\.");
        if (textFs != null && textFs.length > 0) {
            return textFs[0];
        }
        return "";
    }

    public String getTextFB() {
        String fText = data == null || data.remark == null ? "" : data.remark.text_6;
        String[] textFs = fText.split("\\.");
        if (textFs != null && textFs.length > 1) {
            return textFs[1];
        }
        return "";
    }

    public boolean isNewDoctor() {
        return data != null && data.is_new_doctor;
    }

    public static class Data {
        private String example_link;
        private boolean is_new_doctor;
        private Texts remark;

        private Data() {}
    }

    public static class Texts {
        private String text_1;
        private String text_2;
        private String text_3;
        private String text_4;
        private String text_5;
        private String text_6;

        private Texts() {}
    }
}
