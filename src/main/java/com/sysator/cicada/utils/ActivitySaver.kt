/*
 * Keeps a process-wide list of live activities in creation order: each created activity is
 * appended and is removed again when destroyed. The list fills only once an instance is registered
 * for lifecycle callbacks. The companion treats the last entry, the newest live activity, as the
 * top one.
 */
package com.sysator.cicada.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.sysator.cicada.login.LoginActivity

import java.util.LinkedList

class ActivitySaver : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    companion object {
        private val activities = LinkedList<Activity>()
        /**
         * Compares simple class names only; an empty list yields false.
         */
        fun isLoginActivityTop(): Boolean
            = activities.isNotEmpty() && activities.last().javaClass.simpleName == LoginActivity::class.java.simpleName

        fun findTopActivity(): Activity {
            // LinkedList.last throws NoSuchElementException when no activity is tracked.
            return activities.last
        }

        fun finishActivities() {
            // finish() does not remove the entry; removal waits for the later onActivityDestroyed
            // callback.
            for (activity in activities) {
                activity.finish()
            }
        }
    }
}
