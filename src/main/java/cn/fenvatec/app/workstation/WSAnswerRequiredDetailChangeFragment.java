/*
 * An edit screen for the text answer to one question. onContentViewCreated reads the question id,
 * name and current answer from the arguments and shows them. It then keeps `content` in step with
 * the trimmed edit text. The bottom commit bar is visible only while that trimmed content is
 * non-empty. Tapping commit calls commitAnswer, which posts the doctor id, question id and
 * content. On success it broadcasts "AnswerContentChanged" with the new text and closes the screen
 * after a toast.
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
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AnswerContentChangeResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.ActivityViewModel;

/**
 * originalContent holds the text passed in, and content holds what commitAnswer will send. Edits
 * update only content.
 */
public class WSAnswerRequiredDetailChangeFragment extends BaseFragment<ActivityViewModel> {
    public String questionId;
    public String questionName;
    public String originalContent;
    public String content;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_required_detail_change, container, false);
    }

    public final void commitAnswer() {
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        // If there is no stored user status, the commit is skipped.
        if (info != null) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", info.getDoctorId());
            params.put("qid", questionId);
            params.put("content", content);
            request(AppCBSApi.class, "commitAnswerContentRequired", params, new ApiCallback<AnswerContentChangeResult>() {
                @Override
                public void onResponse(Call<AnswerContentChangeResult> call, AnswerContentChangeResult resp) {
                    hideLoading();
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            String new_content = resp.getContent();
                            Bundle bundle = new Bundle();
                            bundle.putString("QuestionId", questionId);
                            bundle.putString("QuestionName", questionName);
                            // The text returned by the server takes priority. If that text is
                            // empty, the locally submitted content is broadcast instead.
                            bundle.putString("ChangedContent", TextUtils.isEmpty(new_content) ? content : new_content);
                            sendLocalBroadcast("AnswerContentChanged", bundle);
                            // The screen closes only from the toast's callback, after the success
                            // message has been shown.
                            toast(getResString(R.string.ws_record_tip32), new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            toast(resp.getMsg());
                        }
                    } else {
                        toast(getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<AnswerContentChangeResult> call, Throwable t) {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }

                @Override
                public void onNoNetwork(Call<AnswerContentChangeResult> call) {
                    // Having no network only shows a message; the loading indicator is not
                    // touched.
                    toast(getResString(R.string.dialog_text_m2));
                }

                @Override
                public void onRequest(Call<AnswerContentChangeResult> call) {
                    showLoading();
                }

                @Override
                public void onWaiting(Call<AnswerContentChangeResult> call) {
                    showLoading();
                }
            });
        }
    }

    /**
     * Each call with true inflates a new bar and replaces the current one with setBottomBar. A
     * call with false, or with no activity attached, removes the bar. Because the watcher calls
     * this on every edit, the bar is rebuilt on each keystroke while content is non-empty.
     */
    public final void showCommitBar(boolean visibility) {
        FragmentActivity context = getActivity();
        if (context != null && visibility) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_answer_voice_commit, getContainer(), false);
            View commit_action = view.findViewById(R.id.commit_action);
            if (commit_action != null) {
                commit_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commitAnswer();
                    }
                });
            }
            setBottomBar(view);
        } else {
            setBottomBar(null);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_71);
        setToolbarBackEnabled(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys become empty strings. If there are no arguments at all, the fields stay
            // null.
            questionId = arguments.getString("QuestionId", "");
            questionName = arguments.getString("QuestionName", "");
            // Both fields come from the same argument, so committing without editing sends the
            // original text.
            originalContent = content = arguments.getString("Content", "");
        }
        TextView question = (TextView) view.findViewById(R.id.question);
        if (question != null) {
            question.setText((TextUtils.isEmpty(questionName) ? "" : questionName));
        }
        final EditText answer_content = (EditText) view.findViewById(R.id.answer_content);
        if (answer_content != null) {
            NUtils.limitInput(answer_content, 10000, false, false, false);
            // The text is filled in before the watcher is added, so this initial fill does not run
            // afterTextChanged.
            answer_content.setText(TextUtils.isEmpty(originalContent) ? "" : originalContent);
            answer_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming makes whitespace-only input count as empty, which hides the commit
                    // bar. The submitted text is always trimmed.
                    content = s.toString().trim();
                    showCommitBar(!TextUtils.isEmpty(content));
                }
            });
            // After 200 ms, the cursor moves to the start of the text instead of the end where
            // setText leaves it.
            answer_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answer_content.setSelection(0);
                }
            }, 200L);
        }
        // The initial visibility follows the untrimmed argument content, because no edit has run
        // the watcher yet.
        showCommitBar(!TextUtils.isEmpty(content));
    }
}
