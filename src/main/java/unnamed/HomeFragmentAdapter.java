package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of MainActivity's tabs (workstation, income, user centre), in the order they are
 * added.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public HomeFragmentAdapter(FragmentManager fm) {
        // Only the current page is resumed; the others are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Adds the pages whose kind the adapter does not hold yet, so that setting the tabs up again
     * keeps the pages already shown.
     */
    public void addFragments(Fragment... pages) {
        boolean changed = false;
        for (Fragment page : pages) {
            // Compared by exact class, so a subclass counts as a new kind; null pages are skipped.
            if (page != null && indexOf(page.getClass()) < 0) {
                fragments.add(page);
                changed = true;
            }
        }
        if (changed) {
            // Notified only when a page was actually added.
            notifyDataSetChanged();
        }
    }

    private int indexOf(Class<?> kind) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getClass() == kind) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow insertion order, so the first page added is tab 0.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
