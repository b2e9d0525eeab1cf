package unnamed;

import android.os.Bundle;

import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceActivity;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceFragment;

import com.dalritec.core.base.BaseFragment;

/**
 * Opens the voice answer screen (WSAnswerWithVoiceFragment in WSAnswerWithVoiceActivity).
 */
public final class AnswerUseHelper {
    private AnswerUseHelper() {
    }

    /**
     * Answers the question by voice; question (may be null) gives its deadline details.
     */
    public static void startVoiceAnswer(BaseFragment<?> fragment, String questionId, String questionName,
                                        String keywordId, String seekCount, String voiceHint,
                                        QuestionListResult.Question question) {
        // With no fragment to start from, nothing is opened.
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("QuestionId", questionId);
        args.putString("QuestionName", questionName);
        // A missing keyword id or count goes as an empty string, so these keys are always present;
        // QuestionId and QuestionName may still be null.
        args.putString("KeywordId", keywordId == null ? "" : keywordId);
        args.putString("SeekCount", seekCount == null ? "" : seekCount);
        // timeHint and question are left out when null, so the screen finds them absent rather
        // than null.
        if (voiceHint != null) {
            args.putString("timeHint", voiceHint);
        }
        if (question != null) {
            args.putParcelable("question", question);
        }
        fragment.startFragment(WSAnswerWithVoiceFragment.class, WSAnswerWithVoiceActivity.class, args);
    }

    /**
     * Records a new voice answer to a question already answered (answerId), with the text it had.
     */
    public static void openVoiceAnswer(BaseFragment<?> fragment, String questionId, String questionName,
                                       String content, String answerId, String seekCount,
                                       boolean showPassAction, String voiceHint) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("QuestionId", questionId);
        args.putString("QuestionName", questionName);
        // Content, AnswerId and SeekCount are always sent, empty when missing; only timeHint may
        // be absent.
        args.putString("Content", content == null ? "" : content);
        args.putString("AnswerId", answerId == null ? "" : answerId);
        args.putString("SeekCount", seekCount == null ? "" : seekCount);
        args.putBoolean("ShowPassAction", showPassAction);
        if (voiceHint != null) {
            args.putString("timeHint", voiceHint);
        }
        fragment.startFragment(WSAnswerWithVoiceFragment.class, WSAnswerWithVoiceActivity.class, args);
    }
}
