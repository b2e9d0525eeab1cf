package unnamed;

import com.dalritec.core.base.BaseFragment;

/**
 * An adapter that needs the fragment showing it; UICategoryRecyclerView hands the fragment to
 * each adapter it creates.
 */
public interface FragmentAttachable {
    /**
     * Implementations get the fragment from here, not from their constructor.
     */
    void setFragment(BaseFragment fragment);
}
