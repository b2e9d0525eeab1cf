package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.app.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of fragment_mynote_tab (my notes): the status tabs over the pager of note lists. Its
 * layout's binding is TabLayoutBinding.
 */
public abstract class FragmentMyNotesListBinding extends ViewDataBinding {

    public final TabLayout tabLayout;

    public final ViewPager2 viewPagerNote;

    protected FragmentMyNotesListBinding(Object bindingComponent, View root, int localFieldCount,
            TabLayout tabLayout,
            ViewPager2 viewPagerNote) {
        super(bindingComponent, root, localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPagerNote = viewPagerNote;
    }

    public static FragmentMyNotesListBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the root gets no parent layout params until the
        // caller adds it.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_mynote_tab, null, false);
    }
}
