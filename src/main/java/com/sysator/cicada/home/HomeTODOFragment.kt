/*
 * Shows the workbench schedule as two swipeable pages, not overdue and overdue, each a
 * TaskCenterFragment, under a TabLayout whose tabs use a custom view holding a name and a count
 * badge. initView wires the ViewPager, the tabs, the selection colours and the More link. The host
 * then pushes counts through setNoticeCount and triggers refresh, setChildTop or activity results,
 * which are passed on to both child pages. The tab custom views are created in initView, so count
 * updates made before it runs leave the badges untouched.
 */
package com.sysator.cicada.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.TabVpAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.center.TaskCenterActivity
import com.sysator.cicada.task.center.TaskCenterFragment

/**
 * 工作台-日程
 */
class HomeTODOFragment : BaseFragment(), RefreshAgent, View.OnClickListener {
    /**
     * Tab titles in page order, with index 0 not overdue and index 1 overdue; both the adapter and
     * selectedTab read titles from here.
     */
    private val tabs = arrayListOf("未逾期", "已逾期")
    private var topList: List<Boolean>
    /**
     * Created on first use. The first argument is 1 for page 0 and 2 for page 1, the same value
     * the More link derives as currentItem + 1.
     */
    private val fragments: ArrayList<TaskCenterFragment> by lazy {
        return@lazy arrayListOf(
            TaskCenterFragment.newInstance(1, true), TaskCenterFragment.newInstance(2, true)
        )
    }

    /**
     * Filled with one true per tab, so it holds two entries.
     */
    init {
        val list = mutableListOf<Boolean>()
        tabs.forEach { _ ->
            list.add(true)
        }
        topList = list
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_todo
    }

    override fun initView() {
        //初始化viewPager
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = TabVpAdapter(
            requireContext(),
            tabs.toMutableList(),
            fragments,
            childFragmentManager
        )
        // A limit equal to the tab count (2) keeps both child pages attached while either one is
        // shown.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = tabs.size
        //初始化TabLayout
        requireView().findViewById<TabLayout>(R.id.mTabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.mViewPager))

        //设置TAB选中状态
        selectedTab(requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(0), true)
        // Runs after setupWithViewPager has created the tabs, so getTabAt(0) and getTabAt(1)
        // return tabs. Page 0 starts styled as selected and page 1 as unselected.
        selectedTab(requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1), false)

        // Keeps text colours in step with the selection. Choosing a tab also scrolls that page's
        // list back to the top, while reselecting a tab does nothing.
        requireView().findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectedTab(tab, true)
                tab?.let {
                    fragments[it.position].setRecyclerTop()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                selectedTab(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        //更多
        requireView().findViewById<TextView>(R.id.mTvMore).singleClick {
            // Opens the task center for the visible page; on the overdue page currentItem is 1, so
            // 2 is passed.
            startActivity(
                TaskCenterActivity.newIntent(
                    requireContext(),
                    requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem + 1
                )
            )
        }

    }

    /**
     * Scrolls the list on every child page back to the top.
     */
    fun setChildTop() {
        fragments.forEach {
            it.setRecyclerTop()
        }
    }


    /**
     * Inflates the custom tab view on first use, writes the tab's title from tabs and colours the
     * title and the count. Selected tabs get the main and serious colours, and unselected ones get
     * the assist colour for both. The tab must be non-null, or the !! throws.
     */
    private fun selectedTab(tab: TabLayout.Tab?, isSelect: Boolean) {
        if (tab!!.getCustomView() == null) {
            tab!!.setCustomView(R.layout.tab_home_child)
        }
        val tvTabName = tab.customView!!.findViewById<TextView>(R.id.mTvTabName)
        val mTvTabCount = tab.customView!!.findViewById<TextView>(R.id.mTvTabCount)
        tvTabName.text = tabs[tab.position]
        if (isSelect) {
            tvTabName.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_main))
            mTvTabCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_serious))
        } else {
            tvTabName.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_assist))
            mTvTabCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_assist))
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Passes every result to both child pages, whichever page started the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 设置日程数量
     * @param unoverdueCount Int? 未逾期
     * @param overdueCount Int? 已逾期
     */
    fun setNoticeCount(unoverdueCount: Int?, overdueCount: Int?) {
        // Null counts as 0. A value over 99 shows 99+, 0 shows nothing and anything else shows the
        // number, so 150 shows 99+ and 7 shows 7.
        requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(0)?.customView?.let {
            val mCountTv = it.findViewById<TextView>(R.id.mTvTabCount)
            mCountTv.text = if ((unoverdueCount ?: 0) > 99) "99+" else if ((unoverdueCount
                    ?: 0) == 0
            ) "" else unoverdueCount.toString()
        }

        requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1)?.customView?.let {
            val mCountTv = it.findViewById<TextView>(R.id.mTvTabCount)
            mCountTv.text =
                if ((overdueCount ?: 0) > 99) "99+" else if ((overdueCount ?: 0) == 0) "" else overdueCount.toString()
        }

        // The parent gets the uncapped total, so counts of 7 and 150 give 157.
        if (parentFragment is HomeFragment) {
            (parentFragment as HomeFragment).setTodoCount((unoverdueCount ?: 0) + (overdueCount ?: 0))
        }
    }

    /**
     * isLoading is ignored, and each child page reloads.
     */
    override fun refresh(isLoading: Boolean) {
        fragments.forEach {
            it.refresh()
        }
    }
}
