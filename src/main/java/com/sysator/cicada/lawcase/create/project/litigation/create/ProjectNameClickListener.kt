/*
 * On click, clears the adapter's isErrorProjectName flag and then opens the input method for the
 * given EditText.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal class ProjectNameClickListener(private val text: EditText, private val adapter: CreateLitigationAdapter)
    : (View) -> Unit {

    override fun invoke(it: View) {
        adapter.isErrorProjectName = false
        text.openInputMethod()
    }
}
