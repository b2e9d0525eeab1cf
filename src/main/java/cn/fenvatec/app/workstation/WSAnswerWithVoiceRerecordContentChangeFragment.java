/*
 * Lets the user edit a question's answer text and send the edit back. The arguments supply the
 * question id, name and original content, each defaulting to an empty string, and changedContent
 * starts equal to the original. Each edit stores the trimmed text and rebuilds the toolbar's right
 * view: a commit button when the text is non-empty, nothing otherwise. Committing sends a
 * "RerecordAnswerContentChanged" local broadcast carrying the id, name and changed content, then
 * finishes the screen.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import unnamed.ActivityViewModel;

// 工作站 - 回答问题 - 内容修改
public class WSAnswerWithVoiceRerecordContentChangeFragment extends BaseFragment<ActivityViewModel> {

    /**
     * changedContent holds the trimmed editor text after any edit, but the untrimmed original
     * until the first edit happens.
     */
    public String questionId, questionName, originalContent, changedContent;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice_rerecord_content_change, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_76);
        setToolbarVisible(true);

        // 获取传递过来的问题数据
        Bundle bundle = getArguments();
        if (null != bundle) {
            questionId = bundle.getString("QuestionId", "");
            questionName = bundle.getString("QuestionName", "");
            originalContent = bundle.getString("Content", "");
            // Without arguments all four fields stay null. The question shows "" and the commit
            // button stays hidden, because TextUtils.isEmpty treats null as empty.
            changedContent = originalContent;
        }

        // 问题
        TextView question = (TextView) view.findViewById(R.id.question);
        if (null != question) {
            question.setText(TextUtils.isEmpty(questionName) ? "" : questionName);
        }

        // 回答内容
        final EditText content = (EditText) view.findViewById(R.id.answer_content);
        if (null != content) {
            // Input is capped at 10000 characters by NUtils.limitInput.
            NUtils.limitInput(content, 10000, false, false, false);
            // The text is set before the watcher is attached, so this does not trigger
            // afterTextChanged. The first commit-button state is set instead by the call at the
            // end of this method.
            content.setText(TextUtils.isEmpty(originalContent) ? "" : originalContent);
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming makes whitespace-only input count as empty: "  " becomes "" and
                    // hides the commit button.
                    changedContent = s.toString().trim();
                    refreshCommitButton(!TextUtils.isEmpty(changedContent));
                }
            });
            // Moves the cursor back to position 0 200 ms after setup, so editing starts at the
            // beginning of the loaded text.
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    content.setSelection(0);
                }
            }, 200);
        }

        // 根据内容是否为空显示提交按钮
        refreshCommitButton(!TextUtils.isEmpty(changedContent));
    }

    private void refreshCommitButton(boolean has) {
        showCommitButton(has);
    }

    public final void showCommitButton(boolean show) {
        FragmentActivity activity = getActivity();
        if (null != activity && show) {
            // A new layout is inflated on every call, and so on every edit, replacing the previous
            // right view. With no activity, or when show is false, the right view is cleared.
            View commitLayout = LayoutInflater.from(activity).inflate(R.layout.view_answer_voice_commit, getContainer(), false);
            View view = commitLayout.findViewById(R.id.commit_action);
            if (null != view) view.setOnClickListener(v -> onCommitClick());
            setToolbarRightView(commitLayout);
        } else {
            setToolbarRightView(null);
        }
    }

    // 提交按钮点击
    private void onCommitClick() {
        publishContentChange();
    }

    // 通知内容变化
    public final void publishContentChange() {
        Bundle bundle = new Bundle();
        bundle.putString("QuestionId", questionId);
        bundle.putString("QuestionName", questionName);
        // Carries the trimmed text from the last edit, or the original content if nothing was
        // edited.
        bundle.putString("ChangedContent", changedContent);
        sendLocalBroadcast("RerecordAnswerContentChanged", bundle);
        finish();
    }
}
