package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of note_home_layout (the doctor notes home): the income, the four status counts with
 * their rows, and the claim and write buttons.
 */
public abstract class NoteHomeBinding extends ViewDataBinding {

    public final TextView tvAmount;

    public final TextView tvAuditNum;

    public final TextView tvUpdateNum;

    public final TextView tvPassNum;

    public final TextView tvOnlineNum;

    public final TextView btnGetNote;

    public final TextView btnEditNote;

    public final LinearLayout llBtnDsh;

    public final LinearLayout llBtnDxg;

    public final LinearLayout llBtnPass;

    public final LinearLayout llBtnOnline;

    /**
     * The views arrive from the implementation's binding slots 1 to 11, in this parameter order.
     * Reordering the parameters means renumbering sViewsWithIds.
     */
    protected NoteHomeBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvAmount,
            TextView tvAuditNum,
            TextView tvUpdateNum,
            TextView tvPassNum,
            TextView tvOnlineNum,
            TextView btnGetNote,
            TextView btnEditNote,
            LinearLayout llBtnDsh,
            LinearLayout llBtnDxg,
            LinearLayout llBtnPass,
            LinearLayout llBtnOnline) {
        super(bindingComponent, root, localFieldCount);
        this.tvAmount = tvAmount;
        this.tvAuditNum = tvAuditNum;
        this.tvUpdateNum = tvUpdateNum;
        this.tvPassNum = tvPassNum;
        this.tvOnlineNum = tvOnlineNum;
        this.btnGetNote = btnGetNote;
        this.btnEditNote = btnEditNote;
        this.llBtnDsh = llBtnDsh;
        this.llBtnDxg = llBtnDxg;
        this.llBtnPass = llBtnPass;
        this.llBtnOnline = llBtnOnline;
    }

    public static NoteHomeBinding bind(View view) {
        // Fails if the view was not inflated from note_home_layout.
        return (NoteHomeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.note_home_layout);
    }
}
