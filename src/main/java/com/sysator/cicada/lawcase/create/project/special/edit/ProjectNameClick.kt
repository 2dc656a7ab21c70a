/*
 * Tapping the project name clears the adapter's name-error flag, then calls openInputMethod on the
 * given EditText.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

internal class ProjectNameClick(
    private val text: EditText,
    private val adapter: EditSpecialAdapter
) : (View) -> Unit {

    override fun invoke(it: View) {
        adapter.isErrorProjectName = false
        text.openInputMethod()

    }

}
