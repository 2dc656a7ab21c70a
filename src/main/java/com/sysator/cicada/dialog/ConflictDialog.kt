/*
 * A blocking dialog offers a single positive button. That button dismisses the dialog and reports
 * BUTTON_POSITIVE to an optional listener set through the chainable setOnClickListener. The
 * AlertDialog is marked not cancelable, and a key listener swallows the back key. newInstance
 * attaches an empty arguments bundle, since the layout needs no input.
 */
package com.sysator.cicada.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.sysator.cicada.R

class ConflictDialog : DialogFragment() {

    private var onClickListener: DialogInterface.OnClickListener? = null


    /**
     * Every dismissal allows state loss, so closing after the host saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(activity, onClickListener)
    }


    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?): ConflictDialog {
        this.onClickListener = onClickListener
        return this
    }

    companion object {
        @JvmOverloads
        fun newInstance(): ConflictDialog {
            val dialog = ConflictDialog()
            dialog.arguments = Bundle()
            return dialog
        }
    }

    fun createDialog(context: Context?, onClickListener: DialogInterface.OnClickListener?): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_retrieval_conflict, null)

        // Dismisses first, then passes the fragment's dialog and BUTTON_POSITIVE to the listener,
        // if one was set.
        view.findViewById<TextView>(R.id.txt_positive).setOnClickListener { v ->
            dismiss()
            onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }

        val alertDialog = AlertDialog.Builder(context!!, R.style.Dialog_Global)
                .setView(view)
                .create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        // Returning true consumes the back key, so the dialog does not handle it; any other key
        // returns false and gets default handling.
        alertDialog.setOnKeyListener { _, keyCode, _ ->
            //拦截返回键，禁止关闭对话框
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else false //默认返回 false
        }
        return alertDialog
    }
}
