/*
 * Fragment transaction helpers that quietly do nothing when the FragmentManager is null, plus a
 * lookup of the status bar height.
 */
package com.sysator.cicada.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object ActivityUtils {
    /** Adds [fragment] on top, back key returns to the one below. */
    fun add(fm: FragmentManager?, containerId: Int, fragment: Fragment, tag: String?) {
        // tag is used both as the fragment tag and as the name of the back-stack entry. commit()
        // runs asynchronously and throws if the state has already been saved.
        fm?.beginTransaction()?.add(containerId, fragment, tag)?.addToBackStack(tag)?.commit()
    }

    fun replace(fm: FragmentManager?, containerId: Int, fragment: Fragment, tag: String?,
                enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        fm?.beginTransaction()?.setCustomAnimations(enter, exit, popEnter, popExit)
            ?.replace(containerId, fragment, tag)?.addToBackStack(tag)?.commit()
    }

    fun replaceWithOutBackStack(fm: FragmentManager?, containerId: Int, fragment: Fragment, tag: String?,
                                enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        // No back-stack entry is recorded, so the back key cannot bring back the replaced
        // fragment.
        fm?.beginTransaction()?.setCustomAnimations(enter, exit, popEnter, popExit)
            ?.replace(containerId, fragment, tag)?.commit()
    }

    fun getStatusHeight(activity: Activity): Int {
        // Looks up the platform's own dimension by name. When it is missing, the id is 0 and the
        // result is 0.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
