/*
 * Shows five note lists as pages of a ViewPager2 with a matching TabLayout, one page and one tab
 * title per list. The page fragments and the tab titles are built lazily and matched by index, so
 * the adapter and the tab mediator pick the same entry from each list for a given position. When
 * the content view is created the pager is set up first, and only then is the tab given by the
 * "position" argument selected. That jump is posted to the pager's queue so it runs after the
 * current setup pass.
 */
package cn.fenvatec.app.workstation.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.fenvatec.app.R
import cn.fenvatec.common.result.YLResult
import com.google.android.material.tabs.TabLayoutMediator
import com.dalritec.core.base.BaseFragment
import com.dalritec.core.ui.BaseSimpleFragment
import unnamed.ActivityViewModel
import unnamed.FragmentMyNotesListBinding

class WSMyNotesListFragment : BaseFragment<ActivityViewModel>() {
    lateinit var mBinding: FragmentMyNotesListBinding
    /**
     * Order here fixes each page's tab index and must line up with tabTitles, entry for entry.
     */
    private val fragments: List<BaseSimpleFragment<ActivityViewModel, out YLResult, out YLResult>> by lazy {
        listOf(
            WSWaitingWriteFragment(),
            WSWaitingReviewFragment(),
            WSWaitModifyFragment(),
            WSPassFragment(),
            WSOnLineFragment()
        )
    }
    /**
     * Read on first use, from the mediator's tab callback, when the fragment is attached and
     * resources are available.
     */
    private val tabTitles by lazy {
        listOf(
            resources.getString(R.string.mynotes_title1),
            resources.getString(R.string.mynotes_title2),
            resources.getString(R.string.mynotes_title3),
            resources.getString(R.string.mynotes_title4),
            resources.getString(R.string.mynotes_title5)
        )
    }
    /**
     * Tab to open at start; 0 keeps the first tab, and any other value is applied after the pager
     * is set up.
     */
    private var currentPosition = 0


    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        showToolbar()
        setToolbarTitle(R.string.mynotes_title)
        mBinding = FragmentMyNotesListBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        // A missing "position" key gives 0, so the first tab shows.
        currentPosition = arguments!!.getInt("position", 0)
        val viewPager2 = mBinding.viewPagerNote
        setupPager(viewPager2)
        if (currentPosition != 0) {
            // Passing false jumps straight to the tab without scrolling through the pages in
            // between.
            mBinding.viewPagerNote.post { mBinding.viewPagerNote.setCurrentItem(currentPosition, false) }
        }
    }

    private fun setupPager(viewPager2: ViewPager2) {
        // Uses this fragment's child fragment manager and lifecycle.
        val adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment = fragments[position]
            override fun getItemCount(): Int = fragments.size
        }
        viewPager2.adapter = adapter
        // attach() makes one tab per adapter item, so the tab count follows fragments.size and
        // each title is looked up by the same position.
        TabLayoutMediator(mBinding.tabLayout, viewPager2) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
