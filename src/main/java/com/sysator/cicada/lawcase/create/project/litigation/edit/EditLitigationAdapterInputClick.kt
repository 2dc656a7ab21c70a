/*
 * Click handler that ignores the clicked view and calls openInputMethod on the EditText it was
 * constructed with.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/**
 * 编辑框点击方法，弹出输入法
 * @property editText EditText
 * @constructor
 */
class EditLitigationAdapterInputClick(
        private val editText: EditText) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        editText.openInputMethod()
    }
}
