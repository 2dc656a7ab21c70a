/*
 * Delivers permission-change broadcasts to BaseActivity screens and their BaseFragments through
 * the activity lifecycle callbacks. Started activities are kept in two weak maps, one for
 * visibility and one for a pending-change flag. The receiver either dispatches at once or sets the
 * flag, and onActivityStarted dispatches and then clears it. A count of live BaseActivity
 * instances decides when the receiver is registered.
 */
package com.sysator.cicada.base.permission

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.utils.ActivityLifecycleCallbacksAdapter
import com.sysator.cicada.utils.ToastUtils
import java.util.WeakHashMap

/**
 *@Description: 管理权限变更事件
 */
class ActivityPermissionObserver : ActivityLifecycleCallbacksAdapter() {
    /**
     * Weak keys let destroyed activities drop out of both tables without explicit removal.
     */
    private val visibleTable = WeakHashMap<Activity, Boolean>()
    private val permissionChangedTable = WeakHashMap<Activity, Boolean>()
    private var baseActivityCount = 0
    private val permissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ToastUtils.showToast("权限已更新", true)
            // Visible activities are notified now, the rest once they start again
            for (activity in permissionChangedTable.keys) {
                if (activity is BaseActivity && visibleTable[activity] == true) {
                    dispatchPermissionChangeEvent(activity)
                } else {
                    permissionChangedTable[activity] = true
                }
            }
        }
    }

    /**
     * The shared receiver is registered once, on the application context, while any BaseActivity
     * is alive, and unregistered in onActivityDestroyed when the last one goes.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is BaseActivity) {
            // Postfix increment compares the old value: the first BaseActivity sees 0, registers,
            // and leaves the count at 1.
            if (baseActivityCount++ == 0) {
                activity.applicationContext.registerReceiver(permissionReceiver, IntentFilter(ACTION_PERMISSION_CHANGED));
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        visibleTable[activity] = true
        if (activity is BaseActivity && permissionChangedTable[activity] == true) {
            dispatchPermissionChangeEvent(activity)
        }
        // Reset after every start so the same change is not dispatched twice; this also adds the
        // activity as a key for later broadcasts.
        permissionChangedTable[activity] = false
    }

    override fun onActivityStopped(activity: Activity) {
        visibleTable[activity] = false
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is BaseActivity) {
            // Prefix decrement: with one BaseActivity left, the count goes from 1 to 0 and the
            // receiver is removed.
            if (--baseActivityCount == 0) {
                activity.applicationContext.unregisterReceiver(permissionReceiver);
            }
        }
    }

    fun dispatchPermissionChangeEvent(t: BaseActivity) {
        t.onPermissionChanged()
        // Only fragments held directly by this manager are notified; nested child fragments are
        // not walked.
        val fragments = t.supportFragmentManager.fragments
        for (fragment in fragments) {
            (fragment as? BaseFragment)?.onPermissionChanged()
        }
    }

    companion object {
        const val ACTION_PERMISSION_CHANGED = "permission_changed"
    }
}
