/*
 * Dialog on CommonDialog that shows only the commit-failure layout and reports its option as
 * disabled.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;

public class AnswerCommitFailDialog extends CommonDialog {
    public AnswerCommitFailDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Passing false returns the inflated layout without attaching it to container.
        return inflater.inflate(R.layout.dialog_answer_commit_fail, container, false);
    }

    @Override
    public boolean isOptionEnabled() {
        return false;
    }
}
