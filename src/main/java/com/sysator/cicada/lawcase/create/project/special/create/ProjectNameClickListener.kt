/*
 * Handles a tap on the project-name field by clearing the adapter's name-error flag and opening
 * the keyboard for the EditText.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class ProjectNameClickListener(
        private val text: EditText,
        private val adapter: CreateSpecialAdapter
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.isErrorProjectName = false
        text.openInputMethod()
    }
}
