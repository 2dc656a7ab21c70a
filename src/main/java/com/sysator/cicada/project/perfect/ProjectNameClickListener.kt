/*
 * Handles taps on the project name field. If the name was flagged as an error, it clears the flag,
 * restores the label to the given spanned text and clears the layout's activated state so the
 * error styling goes away. It then opens the soft keyboard on the tapped view.
 */
package com.sysator.cicada.project.perfect

import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod

class ProjectNameClickListener(
    private val holder: CacheViewHolder,
    private val spanned: Spanned,
    private val listener: ProjectHeaderListener
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (listener.adapterInit.fragment.projectNameError) {
            listener.adapterInit.fragment.projectNameError = false
            holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).text = spanned
            holder.containerView.findViewById<LinearLayout>(R.id.layoutProjectName)
                .isActivated = false
        }
        view.openInputMethod()
    }
}
