package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View

import com.sysator.cicada.view.LastInputEditText

/**
 * 标的额编辑框焦点变化监听事件 失去焦点时整理数字，补全两位小数
 * @property editText 标的额编辑框
 * @constructor
 */
class EditLitigationAdapterAmountFocusListener(
        private val editText: LastInputEditText) : View.OnFocusChangeListener {

    override fun onFocusChange(p0: View?, p1: Boolean) {
        if (!p1) {
            editText.text?.let {
                editText.setText(it.let {
                    // Pads to two decimals on focus loss: "12" becomes "12.00", "12." becomes
                    // "12.00", "12.5" becomes "12.50". Empty text stays empty, and longer
                    // fractions stay as typed.
                    when(it.indexOf('.')){
                        -1-> {
                            if (it.isEmpty()) it else "$it.00"
                        }
                        it.length-1-> {
                            "${it}00"
                        }
                        it.length-2->{
                            "${it}0"
                        }
                        else->{
                            it
                        }
                    }
                })
            }
        }
    }
}
