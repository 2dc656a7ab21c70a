package com.sysator.cicada.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A push arrived: the unread notification count is fetched again.
 */
class NotificationReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        activity.presenter.onGetNotificationCount()
    }
}
