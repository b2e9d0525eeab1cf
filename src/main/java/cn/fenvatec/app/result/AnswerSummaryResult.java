package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The summary of the doctor's answers (and of the required answers): counts, pass rate, rank,
 * profit and prices, as the server words them.
 */
public class AnswerSummaryResult extends YLResult {
    /**
     * Null when the response has no data; every getter then gives an empty string, never null.
     */
    private Data data;

    public String getAnswerInvalidCount() {
        return data == null ? "" : str(data.answer_invalid_count);
    }

    public String getAnswerPassrate() {
        return data == null ? "" : str(data.answer_passrate);
    }

    public String getAnswerPrice() {
        return data == null ? "" : str(data.answer_price);
    }

    public String getAnswerProfit() {
        return data == null ? "" : str(data.answer_profit);
    }

    public String getCurrentDoctorAnsweredNum() {
        return data == null ? "" : str(data.current_doctor_answered_num);
    }

    public String getOverRank() {
        return data == null ? "" : str(data.over_rank);
    }

    public String getRequiredAmount() {
        return data == null ? "" : str(data.required_amount);
    }

    public String getRequiredVoiceNum() {
        return data == null ? "" : str(data.required_voice_num);
    }

    /**
     * Maps a missing field to an empty string, so a caller can show it as text without a null
     * check.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }

    /**
     * The field names are the server's JSON keys. Every value is kept as text, counts and rates
     * included.
     */
    public static class Data {
        private String answer_invalid_count;
        private String answer_passrate;
        private String answer_price;
        private String answer_profit;
        private String current_doctor_answered_num;
        private String over_rank;
        private String required_amount;
        private String required_voice_num;
    }
}
