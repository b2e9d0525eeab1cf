/*
 * Runs the confirmed delete: the confirm dialog invokes it, and it hands the listener's holder,
 * answer method, answer and source tag to FailHolder.deleteAnswerFrom.
 */
package cn.fenvatec.app.usercenter;

public class ConfirmDeleteRunnable implements Runnable{
            public final DeleteClickListener deleteClickListener;

            public ConfirmDeleteRunnable(DeleteClickListener deleteClickListener) {
                this.deleteClickListener = deleteClickListener;
            }

            @Override
            public void run() {
                UCAnswerDetailFragment.FailHolder.deleteAnswerFrom(deleteClickListener.holder, deleteClickListener.answerMethod, deleteClickListener.answer, deleteClickListener.from);
            }
        }
