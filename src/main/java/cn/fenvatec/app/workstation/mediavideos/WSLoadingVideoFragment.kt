/*
 * Builds a two-tab download screen in which a TabLayout drives a ViewPager2 of two page fragments.
 * The same position indexes the tab titles and the fragment list. Only the selected tab gets a
 * custom bold text view: it is built on selection and removed on unselection, so unselected tabs
 * fall back to the TabLayout's own rendering.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.fenvatec.app.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalritec.core.base.BaseFragment
import unnamed.ActivityViewModel
import unnamed.WSSuccessLoadingFragment

@Suppress("UNUSED_PARAMETER", "DEPRECATION")
class WSLoadingVideoFragment : BaseFragment<ActivityViewModel>() {
    private lateinit var tabLayout: TabLayout

    /**
     * 适配器
     */
    private class LoadingPagerAdapter(fragment: Fragment, fragmentList: List<Fragment>) :
        FragmentStateAdapter(fragment) {
        /**
         * Holds the page instances built in initView. createFragment hands back these same objects
         * instead of new ones.
         */
        private val fragments: List<Fragment>

        init {
            this.fragments = fragmentList
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * The page count equals the list size. TabLayoutMediator asks for a title at each
         * position, so strList must be at least this long.
         */
        override fun getItemCount(): Int {
            return fragments.size
        }
    }

    /**
     * Inflates a fresh tab_layout_text view each time, copies the tab's current title into it and
     * installs it as that tab's custom view. The tab must already exist, or both getTabAt calls
     * return null and the view is discarded.
     */
    private fun setTabCustomView(selectedTab: Int) {
        val mInflater = LayoutInflater.from(requireContext())
        val selectView = mInflater.inflate(R.layout.tab_layout_text, null)
        val selectTv = selectView.findViewById<TextView>(R.id.tab_text)!!
        // setTextAppearance(int) exists only from API 23, so on older devices the custom view
        // keeps its layout's text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectTv.setTextAppearance(R.style.TabLayoutBoldTextSize)
        }
        selectTv.text = tabLayout.getTabAt(selectedTab)?.text
        tabLayout.getTabAt(selectedTab)?.setCustomView(selectView)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.load_video_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("成片下载")
        initView()
    }

    private fun initView() {
        tabLayout = findView<View>(R.id.tabLayout)!! as TabLayout
        val viewPager = findView<View>(R.id.viewPager) as ViewPager2?

        // 定义标题
        val strList: List<String> = listOf("待下载", "已下载")

        //将Fragment集合传给适配器
        val mFmList: List<Fragment> =
            listOf(WSWaitLoadingFragment(), WSSuccessLoadingFragment())


        // 创建 Adapter
        val adapter: LoadingPagerAdapter = LoadingPagerAdapter(this, mFmList)

        // 设置 Adapter
        viewPager!!.adapter = adapter

        // 链接 TabLayout 和 ViewPager2
        TabLayoutMediator(
            tabLayout,
            viewPager, { tab, position ->
                tab.text = strList[position]
            }).attach()
        // attach() has to run first so that tab 0 exists. The call is made directly because the
        // listener below is added afterwards and does not fire for the tab that is already
        // selected.
        setTabCustomView(0)
        // tabLayout选中状态监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The old custom view is cleared before a new one is set, so the tab always shows
                // its current title.
                tab.customView = null
                setTabCustomView(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                //重复选中tab
            }
        })
    }
}
