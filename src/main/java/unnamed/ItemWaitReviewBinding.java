package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of item_wait_review, a note under review: its title and submit time, in a row that opens
 * the note.
 */
public abstract class ItemWaitReviewBinding extends ViewDataBinding {

    public final TextView tvTitle;

    public final TextView tvSubmitTime;

    public final LinearLayout layoutItem;

    /**
     * Views arrive by position from ItemWaitReviewBindingImpl; its casts must follow this order.
     */
    protected ItemWaitReviewBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvTitle,
            TextView tvSubmitTime,
            LinearLayout layoutItem) {
        super(bindingComponent, root, localFieldCount);
        this.tvTitle = tvTitle;
        this.tvSubmitTime = tvSubmitTime;
        this.layoutItem = layoutItem;
    }

    /**
     * The cast holds only when view is the root of an item_wait_review layout.
     */
    public static ItemWaitReviewBinding bind(View view) {
        return (ItemWaitReviewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_wait_review);
    }
}
