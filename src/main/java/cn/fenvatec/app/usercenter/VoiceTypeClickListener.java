/*
 * Handles a tap on the voice type button in a fail or timeout tab header by opening a dialog that
 * offers best edit or normal. Each choice runs a runnable that holds this listener, which writes
 * the choice back to the fragment for this tab and relabels the button.
 */
package cn.fenvatec.app.usercenter;

import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.dialog.BestEditOrNormalDialog;

import com.dalritec.core.ui.Category;

public class VoiceTypeClickListener implements View.OnClickListener {
    public final VoiceAnswerTabListFragment fragment;
    public final Category category;
    public final TextView textView;

    public VoiceTypeClickListener(VoiceAnswerTabListFragment fragment, Category category, TextView tv_bestedit_change) {
        this.fragment = fragment;
        this.category = category;
        this.textView = tv_bestedit_change;
    }

    @Override
    public void onClick(View v) {
        final BestEditOrNormalDialog dlg = new BestEditOrNormalDialog();
        dlg.setEditCallback(new BestEditRunnable(this));
        dlg.setNormalCallback(new NormalRunnable(this));
        // Best edit is preselected only when this tab's stored type is 1; for type 2, false is
        // passed.
        dlg.setBestEditSelected(fragment.getVoiceTypeCode(category) == 1);
        fragment.showFragment(dlg);
    }
}
