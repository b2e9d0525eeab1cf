package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of item_caseshare_pass, a passed case-share video: its cover and withdraw button in the
 * horizontal or the vertical frame, its titles and its shooting times.
 */
public abstract class PassItemBinding extends ViewDataBinding {

    public final LinearLayout horizontalLayout;

    public final ImageView horizontalCover;

    public final TextView horizontalWithdraw;

    public final LinearLayout verticalLayout;

    public final ImageView verticalCover;

    public final TextView verticalWithdraw;

    public final TextView seqTitle;

    public final TextView titleText;

    public final TextView shotTimeStart;

    public final TextView shotTimeEnd;

    /**
     * The generated implementation passes in the views of item_caseshare_pass already found. Both
     * withdraw buttons are fixed for the life of the binding.
     */
    protected PassItemBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout horizontalLayout,
            ImageView horizontalCover,
            TextView horizontalWithdraw,
            LinearLayout verticalLayout,
            ImageView verticalCover,
            TextView verticalWithdraw,
            TextView seqTitle,
            TextView titleText,
            TextView shotTimeStart,
            TextView shotTimeEnd) {
        super(bindingComponent, root, localFieldCount);
        this.horizontalLayout = horizontalLayout;
        this.horizontalCover = horizontalCover;
        this.horizontalWithdraw = horizontalWithdraw;
        this.verticalLayout = verticalLayout;
        this.verticalCover = verticalCover;
        this.verticalWithdraw = verticalWithdraw;
        this.seqTitle = seqTitle;
        this.titleText = titleText;
        this.shotTimeStart = shotTimeStart;
        this.shotTimeEnd = shotTimeEnd;
    }

    public static PassItemBinding bind(View view) {
        // Uses the default binding component. The view must be the root of an inflated
        // item_caseshare_pass for the cast to hold.
        return (PassItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_caseshare_pass);
    }
}
