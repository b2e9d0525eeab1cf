package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the questions waiting for a voice answer, as the voice library lists them (the data
 * of getQuestionList): each with its id, title and the amount an answer earns.
 */
public class VoiceListResult extends YLResult {

    private Data data;

    /** Never null. */
    public List<Voice> getVoiceList() {
        // A missing data and a missing list both give a new empty list. That list is not stored,
        // so adding to it changes nothing here.
        return data == null || data.list == null ? new ArrayList<Voice>() : data.list;
    }

    public static class Data {
        private List<Voice> list;
    }

    public static class Voice {
        private int id;
        private String title;
        /**
         * The amount is kept as the server's text, not as a number.
         */
        private String amount;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }
    }
}
