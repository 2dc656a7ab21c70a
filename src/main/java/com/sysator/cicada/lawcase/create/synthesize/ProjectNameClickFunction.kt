/*
 * On tap, clears the adapter's isErrorProjectName flag and then opens the soft keyboard for the
 * project-name EditText.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class ProjectNameClickFunction(private val editText: EditText,
                               private val adapter: CreateSynthesizeAdapter) : (View) -> Unit {



    override fun invoke(p1: View) {
        adapter.isErrorProjectName = false
        editText.openInputMethod()
    }
}
