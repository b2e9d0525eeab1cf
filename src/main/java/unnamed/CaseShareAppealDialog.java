/*
 * Shows a dialog that either collects an appeal text for an answer and sends it to the server, or
 * shows a saved appeal read-only. onViewCreated reads AnswerId and AppealContent from the
 * arguments, picks the mode from whether the content is empty, puts a live length limit and
 * counter on the input, and wires the buttons. The ok button calls submit, which checks the
 * trimmed text and sends answer_id and content through request with the method given to
 * showAppeal. On success it sends an event carrying appealType and closes. apiMethod and
 * appealType come from showAppeal; without it, the fallback method and type 0 apply.
 */
package unnamed;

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

/**
 * In edit mode, an empty AppealContent argument means the user types an appeal and submits it. In
 * view mode, with non-empty content, it is shown read-only and ok only closes the dialog.
 */
public class CaseShareAppealDialog extends BaseDialogFragment {
    /**
     * Both are set from the arguments in onViewCreated, and an empty appealContent selects edit
     * mode.
     */
    public String answerId;
    public String appealContent;
    /**
     * Set by showAppeal; when it is null, submit uses its fallback name.
     */
    public String apiMethod;
    /**
     * Sent back in the success event so a listener can tell which appeal was sent.
     */
    public int appealType;
    /**
     * The counter text, in the form length/limit.
     */
    public TextView hintView;

    /**
     * When apiMethod is null, submit falls back to "caseSahreAppeal".
     */
    public void showAppeal(androidx.fragment.app.FragmentManager fragmentManager, String fragmentTag, String apiMethod, int appealType) {
        this.apiMethod = apiMethod;
        this.appealType = appealType;
        // The fields are set before show, so they are ready by the time submit runs.
        super.show(fragmentManager, fragmentTag);
    }

    public final void submit() {
        // In view mode there is nothing to send, so ok just dismisses.
        if (TextUtils.isEmpty(appealContent)) {
            // Needs the dialog's view; before it is created or after it is gone, submit does
            // nothing.
            View root = getView();
            if (root != null) {
                EditText input = (EditText) root.findViewById(R.id.input);
                if (input != null) {
                    // Text is trimmed, so whitespace-only input counts as empty and only shows the
                    // tip_text_17 toast.
                    String content = input.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        Toast toast = Toast.makeText(root.getContext(), R.string.tip_text_17, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // answer_id is empty when the arguments held no AnswerId, and null when
                        // there were no arguments.
                        Map<String, String> params = new HashMap<>();
                        params.put("answer_id", answerId);
                        params.put("content", content);
                        String apiMethod = this.apiMethod;
                        if (apiMethod == null) {
                            apiMethod = "caseSahreAppeal";
                        }
                        // onRequest and onWaiting show the loading indicator, and every outcome
                        // hides it again. A null result, a failure and no network all show the
                        // same tip_text_20 toast.
                        request(AppCBSApi.class, apiMethod, params, new ApiCallback<AppealResult>() {
                            @Override
                            public void onResponse(retrofit2.Call<AppealResult> call, AppealResult result) {
                                hideLoading();
                                // A successful result shows the server's message, and the dialog
                                // closes after the event is sent.
                                if (result != null && result.isSuccess()) {
                                    Toast toast = Toast.makeText(root.getContext(), result.getMsg(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Bundle data = new Bundle();
                                    // appealType goes under the registry's position key and is
                                    // sent with its appeal event.
                                    BroadcastRegistry.Pages events = BroadcastRegistry.closeBroadcast;
                                    data.putInt(events.positionKey(), appealType);
                                    CaseShareAppealDialog.this.notifyEvent(events.appealEvent(), data);
                                    CaseShareAppealDialog.this.dismiss();
                                } else if (result != null && !result.isSuccess()) {
                                    Toast toast2 = Toast.makeText(root.getContext(), result.getMsg(), Toast.LENGTH_SHORT);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();
                                } else {
                                    Toast toast3 = Toast.makeText(root.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
                                    toast3.setGravity(Gravity.CENTER, 0, 0);
                                    toast3.show();
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<AppealResult> call, Throwable t) {
                                hideLoading();
                                Toast toast = Toast.makeText(root.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            @Override
                            public void onNoNetwork(retrofit2.Call<AppealResult> call) {
                                hideLoading();
                                Toast toast = Toast.makeText(root.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            @Override
                            public void onRequest(retrofit2.Call<AppealResult> call) {
                                showLoading();
                            }

                            @Override
                            public void onWaiting(retrofit2.Call<AppealResult> call) {
                                showLoading();
                            }
                        });
                    }
                }
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        EditText input = (EditText) view.findViewById(R.id.input);

        View showContainer = view.findViewById(R.id.show_container);
        TextView show = (TextView) view.findViewById(R.id.show);
        hintView = (TextView) view.findViewById(R.id.tv_maxhint);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, not trimmed text, so spaces count toward the limit.
                int len = s.length();
                // The limit is read from resources on every change.
                int  appealMaxNumber = getResources().getInteger(R.integer.appeal_recall_max);

                if (s.length() > appealMaxNumber) {
                    // Replacing the text calls onTextChanged again with a length within the limit,
                    // so this does not loop. With a limit of 200, pasting 250 characters leaves
                    // 200 characters, the cursor at 200 and a hint of "200/200".
                    input.setText(s.subSequence(0, appealMaxNumber));
                    input.setSelection(appealMaxNumber);
                    len = appealMaxNumber;
                    // The limit is formatted into the appeal_max_hint string for the toast.
                    Toast.makeText(getContext(), String.format(getResources().getString(R.string.appeal_max_hint), appealMaxNumber), Toast.LENGTH_SHORT).show();
                }
                if (hintView != null)
                    hintView.setText(String.format("%s/%s", len, appealMaxNumber));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Without arguments, answerId and appealContent stay null. TextUtils.isEmpty treats null
        // as empty, so the dialog opens in edit mode.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys give an empty string rather than null.
            answerId = arguments.getString("AnswerId", "");
            appealContent = arguments.getString("AppealContent", "");
        }

        if (TextUtils.isEmpty(appealContent)) {
            input.requestFocus();
            // This runs only in edit mode, and the keyboard is toggled 150 ms later through the
            // view's message queue.
            input.postDelayed(() -> showKeyboard(input), 150);
        }

        TextView ok = (TextView) view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the static helper, which only calls submit.
                    triggerSubmit(CaseShareAppealDialog.this);
                }
            });
        }
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        if (cancel != null) {
            // In view mode the cancel button's parent row is hidden, leaving ok as the only button
            // with the bottom-style background.
            ViewGroup parent = (ViewGroup) cancel.getParent();
            if (TextUtils.isEmpty(appealContent)) {
                // Edit mode: the input, the counter and both buttons show, and ok gets the
                // right-side background next to cancel.
                input.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                if (showContainer != null) {
                    showContainer.setVisibility(View.GONE);
                }
                if (parent != null) {
                    parent.setVisibility(View.VISIBLE);
                }
                if (ok != null) {
                    ok.setText(R.string.tip_text_14);
                    ok.setBackgroundResource(R.drawable.btn_confirm_right_action);
                }
            } else {
                // View mode: the saved text shows in the show container and the input and counter
                // are hidden.
                input.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                if (show != null) {
                    show.setText(appealContent);
                }
                if (showContainer != null) {
                    showContainer.setVisibility(View.VISIBLE);
                }
                if (parent != null) {
                    parent.setVisibility(View.GONE);
                }
                if (ok != null) {
                    ok.setText(R.string.tip_text_16);
                    ok.setBackgroundResource(R.drawable.btn_confirm_bottom_action);
                }
            }
            // Cancel only closes the dialog; nothing is sent.
            cancel.setOnClickListener(v -> onCancel(v));
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the base class places the returned view.
        return inflater.inflate(R.layout.dialog_vr_appeal, container, false);
    }

    private void onCancel(View view) {
        dismiss();
    }

    /**
     * Static, so the delayed post can call it with just the input; it needs only the input's
     * context and window token.
     */
    public static void showKeyboard(EditText input) {
        InputMethodManager keyboard =
                (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            // This toggles, so if the keyboard is already shown this call hides it.
            keyboard.toggleSoftInputFromWindow(input.getWindowToken(),
                    InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static void triggerSubmit(CaseShareAppealDialog dialog) {
        dialog.submit();
    }
}
