/*
 * Click handler for a field input box that ignores the clicked view and calls openInputMethod on
 * the EditText it was built with.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/**
 * 具体字段编辑框点击事件
 * @property editText EditText
 * @constructor
 */
class EditLitigationAdapterChildInputClick(
        private val editText: EditText) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        editText.openInputMethod()
    }
}
