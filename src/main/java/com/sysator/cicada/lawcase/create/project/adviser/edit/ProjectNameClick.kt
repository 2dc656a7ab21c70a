/*
 * On click, clears the adapter's isErrorProjectName flag, then calls openInputMethod on the name
 * EditText.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/*
 * 输入项目名称
 */
class ProjectNameClick(
        private val text: EditText,
        private val adapter: EditAdviserAdapter
) : (View) -> Unit {
    override fun invoke(it: View) {
        adapter.isErrorProjectName = false
        text.openInputMethod()
    }
}
