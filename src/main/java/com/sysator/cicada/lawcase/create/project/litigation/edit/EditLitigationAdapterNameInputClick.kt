/*
 * On a tap on the project name input, clears the adapter's isErrorProjectName flag, then opens the
 * soft keyboard for the edit text.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/**
 * 项目名称编辑框点击方法
 * @property editText EditText
 * @property adapter EditLitigationAdapter
 * @constructor
 */
class EditLitigationAdapterNameInputClick(
        private val editText: EditText,
        private val adapter: EditLitigationAdapter) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        adapter.isErrorProjectName = false
        editText.openInputMethod()
    }
}
