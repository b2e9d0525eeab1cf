package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of fragment_uc_caseshare_list (my case-share videos): the bar with the status tabs and
 * the filter label, over the pager of lists.
 */
public abstract class UCCaseShareListBinding extends ViewDataBinding {

    public final LinearLayout filterBar;

    /**
     * The nested binding of the included filter layout.
     */
    public final LayoutCaseshareFilterBinding filterLayout;

    public final TabLayout tablayoutCaseshare;

    public final ViewPager vpCaseshare;

    /**
     * The views arrive by the layout's ids. localFieldCount is passed to ViewDataBinding
     * unchanged.
     */
    protected UCCaseShareListBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout filterBar,
            LayoutCaseshareFilterBinding filterLayout,
            TabLayout tablayoutCaseshare,
            ViewPager vpCaseshare) {
        super(bindingComponent, root, localFieldCount);
        this.filterBar = filterBar;
        this.filterLayout = filterLayout;
        this.tablayoutCaseshare = tablayoutCaseshare;
        this.vpCaseshare = vpCaseshare;
    }

    public static UCCaseShareListBinding inflate(LayoutInflater inflater) {
        // Inflates unattached and without a parent, so the caller places getRoot(). The layout
        // must bind to this class, or assigning the result fails.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_uc_caseshare_list, null, false);
    }
}
