/*
 * Screen for re-recording a voice answer: it shows the question, its seek count and the last
 * recognized answer text, then offers three actions. Edit the text in a separate fragment, reopen
 * the voice answer through AnswerUseHelper with the text not used, or open the rerecord fragment
 * with the text. The fields are filled from the arguments when the view is created and are read at
 * click time by each listener. onFragmentResult replaces content after an edit, so later clicks
 * pass on the edited text.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.ResizeInputActivity;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;
import unnamed.AnswerUseHelper;

/**
 * 重录语音回答
 */
public class WSAnswerWithVoiceRerecordContentFragment extends BaseFragment<ActivityViewModel> {

    /**
     * These fields stay null if the fragment has no arguments, and each listener sends them on
     * exactly as they are.
     */
    public String questionId;
    public String questionName;
    public String seekCount;
    public String content;
    public String answerId;
    public String voiceHint;

    @Override
    public void onFragmentResult(String msg, Bundle data) {
        if ("RerecordAnswerContentChanged".equals(msg)) {
            // When the result bundle has no "ChangedContent" key, the current content is kept: for
            // example, "abc" stays "abc".
            content = data.getString("ChangedContent", content);
            View view = getView();
            // getView returns null when no view exists; in that case only the field changes, and
            // there is no TextView to refresh.
            if (view != null) {
                TextView answerText = (TextView) view.findViewById(R.id.answer_content);
                if (answerText != null) {
                    answerText.setText(TextUtils.isEmpty(content) ? "" : content);
                }
            }
        } else if ("FinishAnswerWithVoiceFragment".equals(msg)) {
            // This message and the next one both close this fragment the same way.
            finish();
        } else if ("AnswerWithVoiceRerecordFinish".equals(msg)) {
            finish();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice_rerecord_content, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 默认左上角返回按钮
        showToolbarNavigationIcon();

        // 标题
        setToolbarTitle(R.string.ws_str_73);
        setToolbarTitleCenter(true);

        // 读取传入参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionId = bundle.getString("QuestionId", "");
            questionName = bundle.getString("QuestionName", "");
            seekCount = bundle.getString("SeekCount", "");
            content = bundle.getString("Content", "");
            answerId = bundle.getString("AnswerId", "");
            // Only voiceHint has a non-empty default, the stored record tip from SP, used when the
            // key is absent; every other key falls back to "".
            voiceHint = bundle.getString("voiceHint", SP.getInstance().getVoiceRecordTip());
        }

        // 请回答的问题
        TextView questionView = (TextView) view.findViewById(R.id.question);
        if (questionView != null) {
            questionView.setText(TextUtils.isEmpty(questionName) ? "" : questionName);
        }

        // 获得次数：提示xxx次
        TextView questionTipView = (TextView) view.findViewById(R.id.question_get_tip);
        if (questionTipView != null) {
            // A seekCount of "3" is formatted into ws_str_6. An empty count shows a blank line
            // instead of a formatted tip with nothing in it.
            questionTipView.setText(TextUtils.isEmpty(seekCount) ? "" : formatResString(R.string.ws_str_6, seekCount));
        }

        // 上次识别文字内容
        TextView answerContentView = (TextView) view.findViewById(R.id.answer_content);
        if (answerContentView != null) {
            answerContentView.setText(TextUtils.isEmpty(content) ? "" : content);
        }

        // 上次识别文字修改
        TextView changeTextAction = (TextView) view.findViewById(R.id.answer_text_change_action);
        if (changeTextAction != null) {
            changeTextAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the question and the current text are sent to the edit screen, which is
                    // hosted in ResizeInputActivity rather than the default host.
                    Bundle bundle = new Bundle();
                    bundle.putString("QuestionId", questionId);
                    bundle.putString("QuestionName", questionName);
                    bundle.putString("Content", content);
                    startFragment(WSAnswerWithVoiceRerecordContentChangeFragment.class, ResizeInputActivity.class, bundle);
                }
            });
        }

        // 不使用识别文字
        TextView unuseAction = (TextView) view.findViewById(R.id.unuse_action);
        if (unuseAction != null) {
            unuseAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current fields are handed to the helper together with false and
                    // voiceHint; this fragment starts nothing itself for this action.
                    AnswerUseHelper.openVoiceAnswer(WSAnswerWithVoiceRerecordContentFragment.this,
                            questionId, questionName, content, answerId, seekCount, false, voiceHint);
                }
            });
        }

        // 使用识别文字
        TextView useAction = (TextView) view.findViewById(R.id.use_action);
        if (useAction != null) {
            useAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入重录语音页面
                    Bundle bundle = new Bundle();
                    bundle.putString("QuestionId", questionId);
                    bundle.putString("QuestionName", questionName);
                    bundle.putString("Content", content);
                    bundle.putString("AnswerId", answerId);
                    // The rerecord screen is opened with ShowPassAction false in the default host;
                    // voiceHint is not among the passed keys.
                    bundle.putBoolean("ShowPassAction", false);
                    bundle.putString("SeekCount", seekCount);
                    startFragment(WSAnswerWithVoiceRerecordFragment.class, bundle);
                }
            });
        }
    }
}
