package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.AppealResult;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * <p>
 * 申诉弹窗
 * </p>
 */
public class VideoRecordAppealDialog extends BaseDialogFragment {

    /**
     * Empty or null means the dialog is in edit mode; any text means an earlier appeal is only
     * being displayed.
     */
    public String answerId;
    /**
     * This field decides the mode. Empty or null edits a new appeal. Any text is shown read-only,
     * and ok only closes the dialog.
     */
    public String appealContent;
    /**
     * The counter reads "current/max" under the input, for example "37/200".
     */
    public TextView maxHintView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_vr_appeal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // input is used below without a null check, so the layout must contain R.id.input.
        EditText input = view.findViewById(R.id.input);
        View showContainer = view.findViewById(R.id.show_container);
        TextView showView = view.findViewById(R.id.show);
        maxHintView = view.findViewById(R.id.tv_maxhint);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Truncating with setText fires this watcher again. On that second pass the length
            // equals the maximum, so the branch is skipped and the loop stops. For example, with a
            // maximum of 200, pasting 250 characters keeps the first 200, moves the cursor to the
            // end, shows a toast and sets the counter to "200/200".
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int currentLength = s.length();
                // The maximum is read from resources on every change rather than cached.
                int maxLength = getResources().getInteger(R.integer.appeal_recall_max);

                if (s.length() > maxLength) {

                    // Runs inside the watcher, so the text is shortened before the counter below
                    // is updated.
                    input.setText(s.subSequence(0, maxLength));
                    // Puts the cursor after the kept text once setText has replaced it.
                    input.setSelection(maxLength);
                    currentLength = maxLength;
                    String maxHint = getResources().getString(R.string.appeal_max_hint);
                    // maxLength is the only value filled into the appeal_max_hint format.
                    Toast.makeText(getContext(), String.format(maxHint, maxLength), Toast.LENGTH_SHORT).show();
                }
                // Updates the counter on every change, including after truncation.
                if (getMaxHintView() != null)
                    getMaxHintView().setText(String.format("%s/%s", currentLength, maxLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With no arguments, answerId stays null and is sent as-is in the request.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys become "", which counts as edit mode and sends an empty answer_id.
            answerId = arguments.getString("AnswerId", "");
            appealContent = arguments.getString("AppealContent", "");
        }
        // Focus is requested only in edit mode. The 150 ms delay lets the window token exist
        // before the soft input is toggled.
        if (TextUtils.isEmpty(appealContent)) {
            input.requestFocus();
            input.postDelayed(() -> hideKeyboard(input), 150);
        }

        TextView btn = view.findViewById(R.id.ok);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both modes share this handler, and submitAppeal decides between sending and
                    // closing.
                    submitAppeal();
                }
            });
        }
        // The mode-specific visibility and button setup below runs only when the layout has a
        // cancel view. Without one, both views keep their layout defaults.
        TextView cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            // The cancel button's parent is hidden in display mode, so only the confirm button
            // remains.
            ViewGroup p = (ViewGroup) cancel.getParent();
            if (TextUtils.isEmpty(appealContent)) {
                input.setVisibility(View.VISIBLE);
                // maxHintView is dereferenced here without a null check, so the layout must
                // contain tv_maxhint.
                maxHintView.setVisibility(View.VISIBLE);
                if (showContainer != null) {
                    showContainer.setVisibility(View.GONE);
                }
                if (p != null) {
                    p.setVisibility(View.VISIBLE);
                }
                if (btn != null) {
                    btn.setText(R.string.tip_text_14);
                    btn.setBackgroundResource(R.drawable.btn_confirm_right_action);
                }
            } else {
                // Display mode shows the stored appeal read-only, and the confirm button only
                // closes the dialog (see submitAppeal).
                input.setVisibility(View.GONE);
                maxHintView.setVisibility(View.GONE);
                if (showView != null) {
                    showView.setText(appealContent);
                }
                if (showContainer != null) {
                    showContainer.setVisibility(View.VISIBLE);
                }
                if (p != null) {
                    p.setVisibility(View.GONE);
                }
                if (btn != null) {
                    btn.setText(R.string.tip_text_16);
                    btn.setBackgroundResource(R.drawable.btn_confirm_bottom_action);
                }
            }
            // Cancel only closes the dialog and sends nothing.
            cancel.setOnClickListener(this::onCancelClick);
        }
    }

    private void onCancelClick(View v) {

        dismiss();
    }

    private TextView getMaxHintView() {
        return maxHintView;
    }

    /**
     * In edit mode this sends the trimmed input. In display mode it just dismisses.
     */
    public final void submitAppeal() {

        // The mode is read from appealContent at tap time, not from which views are visible.
        if (TextUtils.isEmpty(appealContent)) {
            // Without a view, the tap does nothing.
            View view = getView();
            if (view != null) {
                EditText editText = view.findViewById(R.id.input);
                if (editText != null) {
                    // Trimming means whitespace-only input counts as empty and is rejected with
                    // tip_text_17.
                    String content = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        Map<String, String> params = new HashMap<>();
                        // answerId is "" when the argument was missing, and null only when there
                        // were no arguments at all.
                        params.put("answer_id", answerId);
                        // The content is at most the resource maximum in length, because the
                        // watcher truncates the input.
                        params.put("content", content);
                        // The callbacks reuse the view captured here for toast contexts. Loading
                        // is shown on request or waiting, and hidden on every outcome.
                        request(AppCBSApi.class, "appealVideoRecord", params, new ApiCallback<AppealResult>() {

                            @Override
                            public void onResponse(Call<AppealResult> call, AppealResult response) {

                                hideLoading();
                                // Only a successful response broadcasts VideoRecordAppealSuccess
                                // and closes the dialog. A server failure shows the server message
                                // and keeps the input for a retry.
                                if (response != null && response.isSuccess()) {

                                    // The success toast shows the server's own message.
                                    Toast toast = Toast.makeText(view.getContext(), response.getMsg(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    notifyEvent("VideoRecordAppealSuccess", null);
                                    dismiss();
                                } else if (response != null && !response.isSuccess()) {

                                    String msg = response.getMsg();
                                    Toast toast = Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {

                                    // A null response gets the same generic tip_text_20 toast as a
                                    // failure or no network.
                                    Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }

                            @Override
                            public void onFailure(Call<AppealResult> call, Throwable t) {

                                hideLoading();
                                Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            @Override
                            public void onWaiting(Call<AppealResult> call) {

                                showLoading();
                            }

                            @Override
                            public void onRequest(Call<AppealResult> call) {

                                showLoading();
                            }

                            @Override
                            public void onNoNetwork(Call<AppealResult> call) {

                                hideLoading();
                                Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    } else {

                        Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_17, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        } else {

            // Display mode sends nothing.
            dismiss();
        }
    }

    /**
     * toggleSoftInputFromWindow flips the current soft-input state for this window rather than
     * setting a fixed one. The result therefore depends on whether the keyboard is already up.
     */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // A keyboard shown with SHOW_FORCED is not hidden by this toggle.
            inputMethodManager.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
