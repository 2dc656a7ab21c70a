/*
 * Gives a pager one schedule-detail fragment per position, made on first request for the day
 * CalendarTimeUtils maps that position to; getCount spans the fixed 1900 to 2100 date range.
 */
package com.sysator.cicada.todo.calendar.week

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sysator.cicada.todo.calendar.fragment.CalendarScheduleDetailFragment

import java.util.HashMap

/**
 * 日程详情的adapter
 */

class CalendarSchedulePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Keyed by position and never cleared, so each position reuses the first fragment built for
     * it.
     */
    private val fragmentMap = HashMap<Int, Fragment>()

    override fun getItem(position: Int): Fragment {
        if (!fragmentMap.containsKey(position)) {
            fragmentMap[position] = CalendarScheduleDetailFragment.newInstance(CalendarTimeUtils.getDayByPosition(position))
        }
        return fragmentMap[position]!!
    }

    override fun getCount(): Int {
        return CalendarTimeUtils.getStickDays("1900-01-01", "2100-12-31") + 1
    }

}
