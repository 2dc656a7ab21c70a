/*
 * Shows a forced-offline notice as a DialogFragment that the user cannot dismiss. newInstance
 * stores a type code in the arguments, and onCreateDialog builds an AlertDialog from a custom
 * layout using that code. Each button dismisses the dialog, forwards the click to an optional
 * listener, then hands off to PermissionExceptionHandler, either logging out with the activity or
 * logging out and exiting. setOnClickListener must run before the dialog is created, because
 * createDialog captures the listener at that point.
 */
package com.sysator.cicada.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.PermissionExceptionHandler

class OfflineDialog : DialogFragment() {
    private var onClickListener: DialogInterface.OnClickListener? = null

    /**
     * Dismissing while state may already be saved would otherwise throw an IllegalStateException.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs the fragment to be attached, and a missing "type" argument yields an empty
        // message.
        return createDialog(
            activity as Context,
            onClickListener,
            arguments?.getString("type")
        )
    }

    /**
     * Returns the fragment itself, so it can be chained after newInstance.
     */
    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?) = apply {
        this.onClickListener = onClickListener
    }

    @SuppressLint("SetTextI18n")
    fun createDialog(
        context: Context,
        onClickListener: DialogInterface.OnClickListener?,
        type: String?
    ): AlertDialog {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_coop_simple_message, null)
        val txtTitle = contentView.findViewById(R.id.txt_title) as TextView
        val txtMessage = contentView.findViewById(R.id.txt_message) as TextView
        val btnOk = contentView.findViewById(R.id.txt_positive) as TextView
        val btnCancel = contentView.findViewById(R.id.txt_negative) as TextView
        txtTitle.text = "下线通知"
        txtMessage.movementMethod = LinkMovementMethod.getInstance()
        // "220" gives the password-changed notice, "221" the signed-in-on-another-device notice,
        // and any other code an empty message.
        txtMessage.text = when (type) {
            "220" -> {
                "您的账号密码被修改，请重新登录。如非本人操作，则密码可能已泄漏，建议前往“账号与安全”修改账号密码信息。"
            }
            "221" -> {
                "您的账号已在其它设备登录。如非本人操作，则密码可能已泄漏，建议前往“账号与安全”修改账号密码信息。"
            }
            else -> ""
        }
        btnOk.text = "重新登录"
        btnCancel.text = "退出"
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                if (onClickListener != null) {
                    // Here, dialog resolves to the fragment's dialog property, not the local
                    // AlertDialog built below.
                    onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
                val handler = PermissionExceptionHandler()
                // The context passed in is the fragment's host activity, so this cast holds for
                // dialogs built by onCreateDialog.
                handler.logout(context as Activity)
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
                val handler = PermissionExceptionHandler()
                handler.logoutAndExit()
            }
        })
        val builder = AlertDialog.Builder(context, R.style.Dialog_Global)
        builder.setView(contentView)
        val dlg = builder.create()
        // Together with the key listener below, this leaves the two buttons as the only way out.
        dlg.setCancelable(false)
        dlg.setCanceledOnTouchOutside(false)
        dlg.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the back key, while every other key passes through to
                // normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
        return dlg
    }

    companion object {
        fun newInstance(msgType: String): OfflineDialog {
            val dialog = OfflineDialog()
            val args = Bundle()
            args.putString("type", msgType)
            dialog.arguments = args
            return dialog
        }
    }
}
