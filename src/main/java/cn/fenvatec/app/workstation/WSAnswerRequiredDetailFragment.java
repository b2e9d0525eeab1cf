/*
 * Shows one question with its current answer text, plus actions to edit that text or record a
 * voice answer. The arguments supply the question id, name, seek count, content and answer id. The
 * edit action opens WSAnswerRequiredDetailChangeFragment inside ResizeInputActivity, and the
 * record action opens WSAnswerRequiredVoiceFragment. onFragmentResult refreshes the shown text on
 * "AnswerContentChanged" and closes this screen on "FinishAnswerRequiredVoiceFragment".
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.common.ResizeInputActivity;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class WSAnswerRequiredDetailFragment extends BaseFragment<ActivityViewModel> {
    public String questionId;
    public String questionName;
    public String seekCount;
    public String content;
    public String answerId;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_required_detail, container, false);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if ("AnswerContentChanged".equals(requestKey)) {
            // If ChangedContent is missing, the current content is kept. Storing the new text in
            // the field means later edit or record launches pass the latest answer.
            String new_content = result.getString("ChangedContent", content);
            content = new_content;
            View view = getView();
            // The view can be null when the result arrives before or after the view exists; in
            // that case only the field is updated.
            if (view != null) {
                TextView answer_content = (TextView) view.findViewById(R.id.answer_content);
                if (answer_content != null) {
                    answer_content.setText(TextUtils.isEmpty(content) ? "" : content);
                }
            }
        } else if ("FinishAnswerRequiredVoiceFragment".equals(requestKey)) {
            finish();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_73);
        setToolbarBackEnabled(true);
        Bundle arguments = getArguments();
        // Missing keys become empty strings. If there are no arguments at all, the fields stay
        // null.
        if (arguments != null) {
            questionId = arguments.getString("QuestionId", "");
            questionName = arguments.getString("QuestionName", "");
            seekCount = arguments.getString("SeekCount", "");
            content = arguments.getString("Content", "");
            answerId = arguments.getString("AnswerId", "");
        }
        TextView question = (TextView) view.findViewById(R.id.question);
        if (question != null) {
            question.setText((TextUtils.isEmpty(questionName) ? "" : questionName));
        }
        TextView question_get_tip = (TextView) view.findViewById(R.id.question_get_tip);
        if (question_get_tip != null) {
            // The seek-count tip uses the ws_str_6 format only when a count was given; otherwise
            // the tip is left blank.
            question_get_tip.setText((TextUtils.isEmpty(seekCount) ? "" : formatResString(R.string.ws_str_6, seekCount)));
        }
        TextView answer_content = (TextView) view.findViewById(R.id.answer_content);
        if (answer_content != null) {
            answer_content.setText(TextUtils.isEmpty(content) ? "" : content);
        }
        TextView answer_text_change_action = (TextView) view.findViewById(R.id.answer_text_change_action);
        if (answer_text_change_action != null) {
            answer_text_change_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("QuestionId", questionId);
                    bundle.putString("QuestionName", questionName);
                    // This passes the current content, which may already have been replaced by an
                    // "AnswerContentChanged" result.
                    bundle.putString("Content", content);
                    startFragment(WSAnswerRequiredDetailChangeFragment.class, ResizeInputActivity.class, bundle);
                    trackEvent("g_0003");
                }
            });
        }
        TextView record_action = (TextView) view.findViewById(R.id.record_action);
        if (record_action != null) {
            record_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("QuestionId", questionId);
                    bundle.putString("QuestionName", questionName);
                    bundle.putString("Content", content);
                    // The voice screen receives the same data as the edit screen plus the answer
                    // id.
                    bundle.putString("AnswerId", answerId);
                    startFragment(WSAnswerRequiredVoiceFragment.class, bundle);
                    trackEvent("g_0004");
                }
            });
        }
    }
}
