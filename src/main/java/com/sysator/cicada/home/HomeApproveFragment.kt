/*
 * Hosts the approval section of the home screen as two tabs, each backed by a
 * HomeApprovalListFragmentV2 page in a view pager. initView sets up the pager, the tabs and the
 * more link. It must run before setNoticeCount, because counts are written only into tab custom
 * views that selectedTab creates during initView. Tab index, label index and page index all line
 * up, so one tab position picks both its label and its page. Activity results, refresh requests
 * and scroll-to-top calls go to both pages, and the combined badge total is passed up to a parent
 * HomeFragment.
 */
package com.sysator.cicada.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.activity.approval2.list.ApprovalListActivityV2
import com.sysator.cicada.cooperate.activity.approval2.list.HomeApprovalListFragmentV2
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.TabVpAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.list.ApprovalListActivity
import kotlinx.android.synthetic.main.fragment_home_approve.*

/**
 * 主界面 - 审批
 */
class HomeApproveFragment : BaseFragment(), View.OnClickListener, RefreshAgent {

    /** 标签名称 */
    private val tabs = arrayListOf("待审批", "我发起的")

    /** fragment的集合 */
    private val fragments by lazy {
        // Created on first use; the list order must match tabs, because tab positions index
        // straight into this list.
        arrayListOf(
                HomeApprovalListFragmentV2.newInstance(1),
                HomeApprovalListFragmentV2.newInstance(2)
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_approve

    override fun initView() {
        mViewPager.adapter = TabVpAdapter(requireContext(), tabs.toMutableList(), fragments, childFragmentManager)
        // With two tabs the limit is 2, so both list pages stay attached instead of being rebuilt
        // when the user switches tabs.
        mViewPager.offscreenPageLimit = tabs.size
        mTabLayout.setupWithViewPager(mViewPager)
        // The listener is not attached yet, so these two calls create each tab's custom view and
        // set its first colours, with the first tab shown as selected.
        selectedTab(mTabLayout.getTabAt(0), true)
        selectedTab(mTabLayout.getTabAt(1), false)
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                selectedTab(tab, false)
            }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectedTab(tab, true)
                // Because tab position equals page index, setRecyclerTop is called on the page for
                // the tab just selected.
                tab?.position?.let {
                    fragments[it].setRecyclerTop()
                }
            }
        })
        mTvMore.singleClick {
            // Only the cooperate version passes the current page index to the list screen; the
            // other branch opens ApprovalListActivity without an index.
            if (SessionProvider.get().isCooperateVersion()) {
                ApprovalListActivityV2.open(requireContext(), mViewPager.currentItem)
            } else {
                ApprovalListActivity.open(requireContext())
            }
        }
    }

    /**
     * 选中与未选中tab状态更新
     * @param tab Tab
     * @param isSelect Boolean
     */
    private fun selectedTab(tab: TabLayout.Tab?, isSelect: Boolean) {
        // A null tab is rejected with NullPointerException, so callers must pass a tab that
        // already exists.
        if (tab == null) throw NullPointerException()
        // The custom view is inflated once and then reused, so later calls only recolour the name
        // and count views.
        if (tab.customView == null) {
            tab.setCustomView(R.layout.tab_home_child)
        }
        val mTvTabName = tab.customView!!.findViewById<TextView>(R.id.mTvTabName)
        val mTvTabCount = tab.customView!!.findViewById<TextView>(R.id.mTvTabCount)
        mTvTabName.text = tabs[tab.position]
        if (isSelect) {
            mTvTabName.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_main))
            mTvTabCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_serious))
        } else {
            mTvTabName.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_assist))
            mTvTabCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_assist))
        }
    }

    override fun onClick(v: View) {
        // No-op.
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every page receives every result, whatever the request code.
        for (fr in fragments) {
            fr.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun setNoticeCount(pendingApproveCount: Int?, createApproveCount: Int?) {
        // A tab with no custom view is skipped without error. A null or 0 count gives an empty
        // badge, 150 gives "99+", and 7 gives "7".
        mTabLayout.getTabAt(0)?.customView?.let {
            val tvCount = it.findViewById<TextView>(R.id.mTvTabCount)
            tvCount.text = when {
                pendingApproveCount == null || pendingApproveCount == 0 -> ""
                pendingApproveCount > 99 -> "99+"
                else -> "$pendingApproveCount"
            }
        }
        // The total sent to the parent uses the raw values with null read as 0, so 150 and null
        // send 150, with no cap.
        mTabLayout.getTabAt(1)?.customView?.let {
            val tvCount = it.findViewById<TextView>(R.id.mTvTabCount)
            tvCount.text = when {
                createApproveCount == null || createApproveCount == 0 -> ""
                createApproveCount > 99 -> "99+"
                else -> "$createApproveCount"
            }
        }

        (parentFragment as? HomeFragment)?.setApprovalCount((pendingApproveCount ?: 0) + (createApproveCount ?: 0))
    }

    // isLoading is not used; both pages are refreshed every time.
    override fun refresh(isLoading: Boolean) {
        for (fr in fragments) {
            fr.refresh()
        }
    }

    fun setChildTop() {
        for (f in fragments) {
            f.setRecyclerTop()
        }
    }
}
