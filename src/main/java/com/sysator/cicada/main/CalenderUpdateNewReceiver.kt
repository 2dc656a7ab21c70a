package com.sysator.cicada.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sysator.cicada.todo.calendar.new_.CalendarFragment

/**
 * An event or task changed: the calendar tab reloads its month marks once its view exists.
 */
class CalenderUpdateNewReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val calendar = activity.fragments[1] as CalendarFragment
        if (calendar.view != null) calendar.refreshData()
    }
}
