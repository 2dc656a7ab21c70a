/*
 * Pages a fixed list of pre-built fragments, taking each title by position from a parallel tab
 * list, and resumes only the visible page.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabVpAdapter(private val context: Context, private val tabs: List<String>,
                   private val fragList: List<Fragment>, fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragList[position]
    }

    /**
     * The count comes from fragList alone, so tabs must have at least as many entries or
     * getPageTitle throws.
     */
    override fun getCount(): Int {
        return fragList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position]
    }
}
