/*
 * A dialog that either collects a new appeal or only displays text passed in as an argument.
 * onViewCreated reads "AnswerId" and "Content" into the fields, and an empty content picks input
 * mode: the edit box shows, the keyboard appears, and cancel stays visible. Otherwise the text
 * shows read-only and cancel's row is hidden. In input mode, ok leads to submitAppeal, which
 * checks the trimmed text and sends aid, type "1" and content through request. On success it posts
 * an "AppealSuccess" bundle and dismisses; with preset content, ok just dismisses.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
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

public class AppealDialog extends BaseDialogFragment {

  /**
   * Answer id sent as the "aid" parameter, read from the "AnswerId" argument.
   */
  public String answerId;

  /**
   * Preset text from the "Content" argument; null or empty selects input mode, anything else
   * selects view mode.
   */
  public String content;

  /**
   * Used by the ok button's listener; it only forwards to submitAppeal.
   */
  public static void submitFromClick(AppealDialog dialog) {
    dialog.submitAppeal();
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.dialog_appeal, container, false);
  }

  public final void submitAppeal() {
    // With preset content there is nothing to send, so the else branch only dismisses.
    if (TextUtils.isEmpty(content)) {
      View view = this.getView();
      if (view == null) {
        return;
      }
      final EditText input = view.findViewById(R.id.input);
      if (input == null) {
        return;
      }

      // This local shadows the content field; the checks and the request use the trimmed input
      // text.
      String content = input.getText().toString().trim();
      if (TextUtils.isEmpty(content)) {
        Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_17, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return;
      }
      // Length is checked after trimming. 305 typed characters with 10 surrounding spaces become
      // 295 and pass, while 301 non-space characters are rejected.
      if (content.length() > 300) {
        Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_18, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return;
      }

      Map<String, String> params = new HashMap<>();
      params.put("aid", answerId);
      params.put("type", "1");
      params.put("content", content);
      // Final copy so the callback can return the submitted text in the result bundle under
      // "count".
      final String count = content;
      this.request(AppCBSApi.class, "getAppealInfos", params, new ApiCallback<AppealResult>() {
        @Override
        public void onRequest(retrofit2.Call<AppealResult> call) {
          // Loading is shown on both the request and waiting callbacks and hidden in each of the
          // three terminal callbacks.
          AppealDialog.this.showLoading();
        }

        @Override
        public void onWaiting(retrofit2.Call<AppealResult> call) {
          AppealDialog.this.showLoading();
        }

        @Override
        public void onResponse(retrofit2.Call<AppealResult> call, AppealResult ar) {
          AppealDialog.this.hideLoading();
          // A success posts the appeal notice and text, then closes the dialog. A non-success
          // result shows the server's message, and a null result gets the same generic tip as
          // failure and no network.
          if (ar != null && ar.isSuccess()) {
            Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_19, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Bundle data = new Bundle();
            data.putString("AppealNotice", ar.getAppeal_notice());
            data.putString("count", count);
            AppealDialog.this.postResult("AppealSuccess", data);

            AppealDialog.this.dismiss();
          } else if (ar != null && !ar.isSuccess()) {
            Toast toast = Toast.makeText(view.getContext(), ar.getMsg(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
          } else {
            Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
          }
        }

        @Override
        public void onFailure(retrofit2.Call<AppealResult> call, Throwable t) {
          AppealDialog.this.hideLoading();
          Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }

        @Override
        public void onNoNetwork(retrofit2.Call<AppealResult> call) {
          AppealDialog.this.hideLoading();
          Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_20, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      });
    } else {
      dismiss();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final EditText input = view.findViewById(R.id.input);
    TextView show = view.findViewById(R.id.show);
    show.setMovementMethod(ScrollingMovementMethod.getInstance());

    Bundle arg = getArguments();

    if (arg != null) {
      // Missing keys default to empty, which means input mode; with no arguments the fields stay
      // null, which TextUtils.isEmpty also counts as empty.
      answerId = arg.getString("AnswerId", "");
      content = arg.getString("Content", "");
    }

    // show inputs Delay
    if (input != null && TextUtils.isEmpty(content)) {
      input.requestFocus();
      // The keyboard is toggled 150 ms later, and the window token is read when the runnable runs,
      // not now.
      input.postDelayed(new Runnable() {
        @Override
        public void run() {
          InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm == null) {
            return;
          }
          imm.toggleSoftInputFromWindow(input.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }, 150);
    }

    TextView ok = view.findViewById(R.id.ok);
    if (ok != null) {
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          submitFromClick(AppealDialog.this);
        }
      });
    }

    TextView cancel = view.findViewById(R.id.cancel);
    if (cancel != null) {
      // The parent is shown or hidden as a whole, so view mode removes the entire row holding
      // cancel, not only the button.
      ViewGroup parent = (ViewGroup) cancel.getParent();
      if (TextUtils.isEmpty(content)) {
        if (input != null) {
          input.setVisibility(View.VISIBLE);
        }
        show.setVisibility(View.GONE);
        if (parent != null) {
          parent.setVisibility(View.VISIBLE);
        }
        if (ok != null) {
          ok.setText(R.string.tip_text_14);
          ok.setBackgroundResource(R.drawable.btn_confirm_right_action);
        }
      } else {
        // View mode puts the text in the scrollable show view, and the relabelled ok dismisses
        // through submitAppeal.
        if (input != null) {
          input.setVisibility(View.GONE);
        }
        show.setText(content);
        show.setVisibility(View.VISIBLE);
        if (parent != null) {
          parent.setVisibility(View.GONE);
        }
        if (ok != null) {
          ok.setText(R.string.tip_text_16);
          ok.setBackgroundResource(R.drawable.btn_confirm_bottom_action);
        }
      }
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }
}
