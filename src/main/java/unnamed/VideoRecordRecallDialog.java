/*
 * A dialog fragment for recalling a video record. The arguments, read in onViewCreated, choose
 * between an edit layout and a read-only one. The confirm button routes to submitRecall, and a
 * successful request posts an event named by sourceType and closes the dialog. The api method and
 * sourceType come from the four-argument show and survive recreation through onSaveInstanceState
 * and onCreate, while the argument fields are read again from the arguments in each onViewCreated.
 * The text watcher and the mode switch both use maxHint.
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
import cn.fenvatec.app.result.RecallResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Has two modes, chosen by the "Reason" argument. When it is empty, the user types a recall reason
 * and submits it. Otherwise the stored reason is shown read-only and confirming only closes the
 * dialog.
 */
public class VideoRecordRecallDialog extends BaseDialogFragment {
   /**
    * Sent as answer_id; it is "" when the arguments lack it and null when there are no arguments.
    */
   public String answerId;
   /**
    * Null or empty selects edit mode everywhere in this class; any other value is the text shown
    * read-only.
    */
   public String reason;
   /**
    * Compared with "4" to decide whether the refusal row shows.
    */
   public String status;
   /**
    * Put into the show_ view whether or not the refusal row is visible.
    */
   public String refuse;
   /**
    * Event name posted on success; onCreate restores it from saved state.
    */
   public String sourceType = "VideoRecordRecallSuccess";
   public String apiMethod;
   /**
    * Set in onViewCreated and null before that.
    */
   public TextView maxHint;

   /**
    * If the view or input is missing, this does nothing. Blank or whitespace-only input shows a
    * toast and sends no request.
    */
   public final void submitRecall() {
      // Read-only mode has nothing to submit, so confirm only dismisses.
      if (TextUtils.isEmpty(this.reason)) {
         View view = this.getView();
         if (view != null) {
            EditText input = view.findViewById(R.id.input);
            if (input != null) {
               // Trimmed before the check and before sending, so surrounding spaces never reach
               // the server.
               String reasonEdt = input.getText().toString().trim();
               if (TextUtils.isEmpty(reasonEdt)) {
                  Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_40, Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
               } else {
                  Map<String,String> params = new HashMap<>();
                  params.put("answer_id", this.answerId);
                  params.put("reason", reasonEdt);
                  // Uses this default method name when showWithArgs supplied none; the name is
                  // passed to callApi as written.
                  String method = this.apiMethod == null ? "caseSahreWithdraw" : this.apiMethod;

                  // Loading shows on request and while waiting, and is hidden on every outcome.
                  this.request(AppCBSApi.class, method, params, new ApiCallback<RecallResult>() {
                     public void onRequest(retrofit2.Call<RecallResult> call) {
                        VideoRecordRecallDialog.this.showLoading();
                     }

                     public void onWaiting(retrofit2.Call<RecallResult> call) {
                        VideoRecordRecallDialog.this.showLoading();
                     }

                     // view is the dialog root captured in submitRecall; the toasts below use its
                     // context.
                     public void onResponse(retrofit2.Call<RecallResult> call, RecallResult result) {
                        VideoRecordRecallDialog.this.hideLoading();
                        Toast toast;
                        if (result != null && result.isSuccess()) {
                           toast = Toast.makeText(view.getContext(), result.getMsg(), Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.CENTER, 0, 0);
                           toast.show();
                           // The event carries sourceType and is posted before dismissing. Failed
                           // results leave the dialog open so the user can retry.
                           VideoRecordRecallDialog.this.notifyEvent(VideoRecordRecallDialog.this.sourceType, null);
                           VideoRecordRecallDialog.this.dismiss();
                        } else if (result != null && !result.isSuccess()) {
                           toast = Toast.makeText(view.getContext(), result.getMsg(), Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.CENTER, 0, 0);
                           toast.show();
                        } else {
                           // A null result gets the same generic message as a failure or no
                           // network.
                           toast = Toast.makeText(view.getContext(), R.string.tip_text_43, Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.CENTER, 0, 0);
                           toast.show();
                        }

                     }

                     // Failure and no network end like a null result: loading is hidden, the
                     // generic message shows and the dialog stays open.
                     public void onFailure(retrofit2.Call<RecallResult> call, Throwable t) {
                        VideoRecordRecallDialog.this.hideLoading();
                        Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_43, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                     }

                     public void onNoNetwork(retrofit2.Call<RecallResult> call) {
                        VideoRecordRecallDialog.this.hideLoading();
                        Toast toast = Toast.makeText(view.getContext(), R.string.tip_text_43, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                     }
                  });
               }
            }
         }
      } else {
         this.dismiss();
      }
   }

   /**
    * Sets both fields before show, so submitRecall and postEvent use them instead of the defaults.
    * A null api falls back to the default method.
    */
   public void show(androidx.fragment.app.FragmentManager fragmentManager, String tag, String api, String sType) {
      // sType is taken as given, so a null here replaces the default sourceType.
      this.sourceType = sType;
      this.apiMethod = api;
      super.show(fragmentManager, tag);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Runs only on recreation, because values set by show are lost with the old instance. A
      // missing SourceType keeps the default; a missing ApiMethod becomes null, which submitRecall
      // maps to its default method.
      if (savedInstanceState != null) {
         this.sourceType = savedInstanceState.getString("SourceType", this.sourceType);
         this.apiMethod = savedInstanceState.getString("ApiMethod");
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only the two values from show are saved; the argument fields are not, because
      // onViewCreated reads them again from getArguments.
      outState.putString("SourceType", this.sourceType);
      outState.putString("ApiMethod", this.apiMethod);
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // input and maxHint are used below without null checks, so the layout must contain both ids.
      EditText input = view.findViewById(R.id.input);
      View showContainer = view.findViewById(R.id.show_container);
      TextView showText = view.findViewById(R.id.show);
      this.maxHint = view.findViewById(R.id.tv_maxhint);
      input.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
            int size = s.length();
            // The limit is an integer resource, read again on every change.
            int max = VideoRecordRecallDialog.this.getResources().getInteger(R.integer.appeal_recall_max);
            if (s.length() > max) {
               // The setText call fires this listener again with exactly max characters, which is
               // not over the limit, so the truncation runs once. For example, with max 200,
               // pasting 250 characters leaves 200 and the counter shows "200/200".
               input.setText(s.subSequence(0, max));
               // Puts the cursor after the kept text.
               input.setSelection(max);
               Toast.makeText(VideoRecordRecallDialog.this.getContext(), String.format(VideoRecordRecallDialog.this.getResources().getString(R.string.recall_max_hint), max), Toast.LENGTH_SHORT).show();
               size = max;
            }

            if (VideoRecordRecallDialog.this.maxHint != null) {
               // The counter reads as "typed/max", for example "37/200".
               VideoRecordRecallDialog.this.maxHint.setText(String.format("%s/%s", size, max));
            }

         }

         public void afterTextChanged(Editable s) {
         }
      });
      // Missing keys default to "". With no arguments bundle at all, the fields stay null, and
      // isEmpty treats null as empty, so edit mode is used.
      Bundle args = this.getArguments();
      if (args != null) {
         this.answerId = args.getString("AnswerId", "");
         this.reason = args.getString("Reason", "");
         this.status = args.getString("Status", "");
         this.refuse = args.getString("Refuse", "");
      }

      // Only in edit mode: the input is focused and the keyboard is opened 150 ms later, from a
      // posted callback.
      if (TextUtils.isEmpty(this.reason)) {
         input.requestFocus();
         input.postDelayed(() -> {
            showSoftInput(input);
         }, 150L);
      }

      // This local view named refuse shadows the field; this.refuse is the text.
      View refuse = view.findViewById(R.id.refuse);
      TextView refuseTv;
      if (refuse != null) {
         // The refusal row is visible only when status is exactly "4".
         refuse.setVisibility(TextUtils.equals(this.status, "4") ? View.VISIBLE : View.GONE);
      }

      // Filled even when the refusal row is hidden.
      refuseTv = view.findViewById(R.id.show_);
      if (refuseTv != null) {
         refuseTv.setText(this.refuse);
      }

      TextView okBtn = view.findViewById(R.id.ok);
      if (okBtn != null) {
         okBtn.setOnClickListener((click) -> {
            this.onConfirmClick(click);
         });
      }

      TextView cancelBtn = view.findViewById(R.id.cancel);
      if (cancelBtn != null) {
         // In edit mode the footer holding cancel is shown; in read-only mode it is hidden and
         // only the ok button remains.
         ViewGroup footer = (ViewGroup)cancelBtn.getParent();
         if (TextUtils.isEmpty(this.reason)) {
            input.setVisibility(View.VISIBLE);
            this.maxHint.setVisibility(View.VISIBLE);
            if (showContainer != null) {
               showContainer.setVisibility(View.GONE);
            }

            if (footer != null) {
               footer.setVisibility(View.VISIBLE);
            }

            if (okBtn != null) {
               okBtn.setText(R.string.tip_text_39);
               okBtn.setBackgroundResource(R.drawable.btn_confirm_right_action);
            }
         } else {
            input.setVisibility(View.GONE);
            this.maxHint.setVisibility(View.GONE);
            if (showText != null) {
               showText.setText(this.reason);
            }

            if (showContainer != null) {
               showContainer.setVisibility(View.VISIBLE);
            }

            if (footer != null) {
               footer.setVisibility(View.GONE);
            }

            if (okBtn != null) {
               okBtn.setText(R.string.tip_text_16);
               okBtn.setBackgroundResource(R.drawable.btn_confirm_bottom_action);
            }
         }

         // Cancel is wired in both modes, but it can only be reached while the footer is visible.
         cancelBtn.setOnClickListener((click) -> {
            this.onCancelClick(click);
         });
      }

   }

   @Override
   public View createView(LayoutInflater inflater, ViewGroup container) {
      // attachToRoot is false, so the inflated view is returned without being added to container.
      return inflater.inflate(R.layout.dialog_vr_recall, container, false);
   }

   private void onConfirmClick(View view) {
      this.submitRecall();
   }

   private void onCancelClick(View view) {
      this.dismiss();
   }

   public static void showSoftInput(EditText editText) {
      InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
         // This toggles the keyboard, so calling it while the keyboard is open hides it.
         imm.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
      }

   }

   /**
    * Static accessors for the sourceType and maxHint fields.
    */
   public static String getSourceType(VideoRecordRecallDialog appealRecallDialog) {
      return appealRecallDialog.sourceType;
   }

   public static TextView getMaxHint(VideoRecordRecallDialog appealRecallDialog) {
      return appealRecallDialog.maxHint;
   }
}
