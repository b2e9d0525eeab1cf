package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of item_caseshare_wai, a case-share video waiting for review: its thumbnail, withdraw
 * button and appeal count in the horizontal or the vertical frame, its titles and its shooting
 * times.
 */
public abstract class ItemCaseshareWaiBinding extends ViewDataBinding {

    /**
     * Each field is final and set once by the constructor, so a view is fixed for the life of the
     * binding.
     */
    public final View topLine;

    public final LinearLayout horizontalLayout;

    public final ImageView horizontalThumb;

    public final TextView horizontalBackButton;

    public final TextView horizontalAppealCount;

    public final LinearLayout verticalLayout;

    public final ImageView verticalThumb;

    public final TextView verticalBackButton;

    public final TextView verticalAppealCount;

    public final TextView seqTitleText;

    public final TextView titleText;

    public final TextView startTime;

    public final TextView endTime;

    /**
     * The view parameters are filled by position from ItemCaseshareWaiBindingImpl, so reordering
     * them means reordering its casts and slots too.
     */
    protected ItemCaseshareWaiBinding(Object bindingComponent, View root, int localFieldCount,
            View topLine,
            LinearLayout horizontalLayout,
            ImageView horizontalThumb,
            TextView horizontalBackButton,
            TextView horizontalAppealCount,
            LinearLayout verticalLayout,
            ImageView verticalThumb,
            TextView verticalBackButton,
            TextView verticalAppealCount,
            TextView seqTitleText,
            TextView titleText,
            TextView startTime,
            TextView endTime) {
        // The fields are assigned only after the base class has the root.
        super(bindingComponent, root, localFieldCount);
        this.topLine = topLine;
        this.horizontalLayout = horizontalLayout;
        this.horizontalThumb = horizontalThumb;
        this.horizontalBackButton = horizontalBackButton;
        this.horizontalAppealCount = horizontalAppealCount;
        this.verticalLayout = verticalLayout;
        this.verticalThumb = verticalThumb;
        this.verticalBackButton = verticalBackButton;
        this.verticalAppealCount = verticalAppealCount;
        this.seqTitleText = seqTitleText;
        this.titleText = titleText;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The cast holds only when view is the root of an item_caseshare_wai layout.
     */
    public static ItemCaseshareWaiBinding bind(View view) {
        return (ItemCaseshareWaiBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_caseshare_wai);
    }
}
