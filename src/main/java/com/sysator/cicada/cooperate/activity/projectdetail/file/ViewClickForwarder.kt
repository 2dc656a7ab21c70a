/*
 * Adapts a View.OnClickListener to the Kotlin (View) -> Unit function type.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View

private class ViewClickForwarder(private val clickListener: View.OnClickListener) :
    (View) -> Unit {

    override fun invoke(it: View) {
        clickListener.onClick(it)
    }
}
