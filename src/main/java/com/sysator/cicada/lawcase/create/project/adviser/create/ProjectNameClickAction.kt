/*
 * Clears the adapter's project-name error flag, then opens the input method for the given
 * EditText.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class ProjectNameClickAction(private val text: EditText, private val adapter: CreateAdviserAdapter): (View) -> Unit {
    override fun invoke(view: View) {
        adapter.isErrorProjectName = false
        text.openInputMethod()
    }
}
