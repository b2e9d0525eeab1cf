package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

/**
 * The app's constants from the server: the recording tips and limits, the workstation's action
 * icons and the words of the bank card prompt.
 */
public class AppConstantResult extends YLResult {
    /**
     * Null without data: the tips, the bank words and every icon then come back null, and both
     * recording limits 0.
     */
    private Data data;

    public String getVoiceRecordTimeTip() {
        return data == null ? null : data.voice_record_time_tip;
    }

    public String getKnowledgeRecordTimeTip() {
        return data == null ? null : data.knowledge_record_time_tip;
    }

    /** Seconds. */
    public long getVoiceRecordMaxTime() {
        // Also 0 when no data came, so an unset limit cannot be told from a limit of zero.
        return data == null ? 0L : data.voice_record_max_time;
    }

    /** Seconds. */
    public long getVoiceRecordMinTime() {
        return data == null ? 0L : data.voice_record_min_time;
    }

    public BankWords getBankWords() {
        return data == null ? null : data.bank_words;
    }

    public WSIcon getWSHomeActionIconVoice() {
        return icon("voice");
    }

    public WSIcon getWSHomeActionIconText() {
        return icon("text");
    }

    public WSIcon getWSHomeActionIconKnowledge() {
        return icon("knowledge");
    }

    public WSIcon getWSHomeActionIconVideo() {
        return icon("video");
    }

    public WSIcon getWSHomeActionIconArticle() {
        return icon("article");
    }

    public WSIcon getWSHomeActionIconShare() {
        return icon("share");
    }

    public WSIcon getWSHomeActionIconHelp() {
        return icon("help");
    }

    public WSIcon getWSHomeActionIconConsultation() {
        return icon("consultation");
    }

    /**
     * Null when there is no data, no icon map, or no icon under that name. The names are the map's
     * keys as the server sends them, e.g. "voice".
     */
    private WSIcon icon(String name) {
        return data == null || data.ws_home_action_icons == null ? null : data.ws_home_action_icons.get(name);
    }

    public static class Data {
        private String voice_record_time_tip;
        private String knowledge_record_time_tip;
        private long voice_record_max_time;
        private long voice_record_min_time;
        private BankWords bank_words;
        /** action name (voice, text, knowledge, video, article, share, help, consultation) -> icon */
        private java.util.Map<String, WSIcon> ws_home_action_icons;
    }

    /** An action icon of the workstation's home, in its three states. */
    public static class WSIcon {
        /**
         * Image addresses of the three states; any of them is null if the server leaves it out.
         */
        private String disable;
        private String normal;
        private String pressed;

        public String getDisableUrl() {
            return disable;
        }

        public String getNormalUrl() {
            return normal;
        }

        public String getPressedUrl() {
            return pressed;
        }
    }

    /** The words of the prompt to set a bank card: its text and its two links' labels. */
    public static class BankWords implements Parcelable {
        private String label;
        private String supplement;
        private String sign;

        public String getLabel() {
            return label;
        }

        public String getSupplement() {
            return supplement;
        }

        public String getSign() {
            return sign;
        }

        /** The prompt is shown only with its text. */
        public boolean isValid() {
            return !TextUtils.isEmpty(label);
        }

        /**
         * Reads the fields in the order writeToParcel writes them: label, supplement, sign.
         * Changing one order without the other swaps the strings.
         */
        protected BankWords(Parcel in) {
            label = in.readString();
            supplement = in.readString();
            sign = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeString(supplement);
            dest.writeString(sign);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets a BankWords go into a Bundle or an Intent extra.
         */
        public static final Creator<BankWords> CREATOR = new Creator<BankWords>() {
            @Override
            public BankWords createFromParcel(Parcel in) {
                return new BankWords(in);
            }

            @Override
            public BankWords[] newArray(int size) {
                return new BankWords[size];
            }
        };
    }
}
