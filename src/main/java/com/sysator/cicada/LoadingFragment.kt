/*
 * Hosts a global loading view as a fragment that callers toggle by hiding and showing it.
 * onCreateView builds no view without a container. show and dismiss post to the view, so they do
 * nothing before the view exists, and they commit with state loss allowed so they still run after
 * state is saved.
 */
package com.sysator.cicada

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class LoadingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (container == null) {
            null
        } else {
            GlobeStatusViewHolder.globalLoadingHolder(container).itemView
        }
    }

    fun show() {
        view?.post {
            if (isHidden) {
                fragmentManager?.beginTransaction()
                    ?.show(this)
                    ?.commitAllowingStateLoss()
            }
        }
    }

    fun dismiss() {
        view?.post {
            fragmentManager?.beginTransaction()
                ?.hide(this)
                ?.commitAllowingStateLoss()
        }
    }
}
