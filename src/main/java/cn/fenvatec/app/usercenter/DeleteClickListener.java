/*
 * Handles a tap on a failed answer's delete button by asking the user to confirm first. Only the
 * confirm path, through ConfirmDeleteRunnable, reaches the delete request. The four final fields
 * are captured when the row is bound and read later by that runnable, so they describe the answer
 * as it was at that bind.
 */
package cn.fenvatec.app.usercenter;

import android.content.DialogInterface;
import android.view.View;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.base.BaseFragment;

public class DeleteClickListener implements View.OnClickListener{
            public final AnswerMethod answerMethod;
            public final AnswerListResult.Answer answer;
            public final String from;
            public final UCAnswerDetailFragment.FailHolder holder;

            public DeleteClickListener(UCAnswerDetailFragment.FailHolder holder, AnswerMethod answerMethod, AnswerListResult.Answer answer, String from) {
                this.holder = holder;
                this.answerMethod = answerMethod;
                this.answer = answer;
                this.from = from;
            }

            @Override
            public void onClick(View v) {
                // A holder that is no longer attached to a fragment yields null here, and the tap
                // is then ignored without any dialog.
                BaseFragment fragment = this.holder.getFragment();
                if (fragment != null) {
                    String title = fragment.getResString(R.string.dialog_text_a6);
                    String text = fragment.getResString(R.string.dialog_text_c6);
                    String no = fragment.getResString(R.string.dialog_text_b6);
                    // The cancel action and the dismiss listener are both empty, so declining or
                    // dismissing the dialog leaves the answer untouched.
                    Runnable ignoreRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    Runnable confirmRunnable = new ConfirmDeleteRunnable(this);
                    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    };
                    fragment.showConfirmDialog(title, text, no, ignoreRunnable,
                            confirmRunnable, onDismissListener);
                }
            }
        }
