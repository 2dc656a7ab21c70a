/*
 * Hosts four list fragments behind a TabLayout and swaps them by hiding and showing. All four are
 * added hidden in one synchronous transaction, and tab selection events then show the selected
 * child and hide the unselected one. The "mode" argument reaches every child. Clicks on the first
 * action icon open SearchActivity, and all other clicks go to the selected child when it
 * implements View.OnClickListener.
 */
package com.sysator.cicada.lawcase.list.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.lawcase.group.list.GroupListFragment
import com.sysator.cicada.view.iconfont.IconFontTextView

class TabsFragment : BaseFragment(), View.OnClickListener {
    private val fragments by lazy {
        // newInstance() stores 2 by default, but a missing bundle or key gives 1.
        val mode = arguments?.getInt("mode", 1) ?: 1
        // The list order must match the tab titles in initView, since tab.position indexes this
        // list; index 2 is the group list checked in onHiddenChanged.
        arrayListOf<Fragment>(
                ProjectListFragment.newInstance(mode, 1),
                ProjectListFragment.newInstance(mode, 2),
                GroupListFragment.newInstance(mode, activity is SearchActivity),
                ProjectListFragment.newInstance(mode, 3)
        )
    }

    companion object {
        fun newInstance(mode: Int = 2): TabsFragment {
            val fragment = TabsFragment()
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val layoutId = R.layout.fragment_tabs

    override fun getLayoutId() = layoutId

    override fun initView() {
        val tabs = listOf("全部", "关注", "分组", "合作").map {
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                    .newTab()
                    .also { tab ->
                        tab.text = it
                    }
        }
        tabs.forEach {
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                    .addTab(it, requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount == 0)
        }
        // Committing now means the children are attached before showFragment runs its own
        // transactions. Each child is tagged with its tab's title.
        childFragmentManager.beginTransaction().also { tran ->
            fragments.forEachIndexed { index, fragment ->
                tran.add(R.id.fragment_container,
                        fragment,
                        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.text.toString())
                        .hide(fragment)
            }
        }.commitNowAllowingStateLoss()

        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab) {
                showFragment(p0, false)
            }

            override fun onTabSelected(p0: TabLayout.Tab) {
                showFragment(p0, true)
            }
        })
        // Tab 0 is already selected, so select() only triggers the empty onTabReselected; the
        // explicit showFragment call is what reveals the first list.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()?.let {
            showFragment(requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!, true)
        }
    }

    /**
     * A tab switch makes two separate commits: hide for the old tab, then show for the new one.
     */
    private fun showFragment(tab: TabLayout.Tab, show: Boolean) {
        val fm = childFragmentManager
        val tran = fm.beginTransaction()
        if (show) {
            tran.show(fragments[tab.position])
        } else {
            tran.hide(fragments[tab.position])
        }
        tran.commitAllowingStateLoss()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iftActionFirst) {
            startActivityWithTransition(Intent(activity, SearchActivity::class.java))
        } else {
            (fragments[requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition] as? View.OnClickListener)
                    ?.onClick(v)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst)?.let {
            // The first action icon is hidden while the group tab (position 2) is selected, and
            // visible on every other tab.
            it.visibility = if (requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 2) View.GONE else View.VISIBLE
        }
    }
}
