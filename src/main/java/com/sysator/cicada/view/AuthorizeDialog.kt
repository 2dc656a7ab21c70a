/*
 * Shows the name, phone and law firm taken from its arguments. All three buttons go to one
 * listener, which is told apart by the which value.
 */
package com.sysator.cicada.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf

/**
 * Asks consent to share the user's name, phone and law firm with a partner service.
 * BUTTON_POSITIVE authorises, BUTTON_NEUTRAL opens the user agreement.
 */
class AuthorizeDialog : BaseDialogFragment() {
    /**
     * Read at click time through a wrapper, so a listener set after the dialog is created still
     * receives the clicks.
     */
    private var onClickListener: DialogInterface.OnClickListener? = null

    fun setOnClickListener(listener: DialogInterface.OnClickListener?): AuthorizeDialog {
        onClickListener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the dialog was created without arguments, so create it with newInstance.
        val args = requireArguments()
        // which is BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. AlertDialog dismisses
        // itself after any of them.
        val listener = DialogInterface.OnClickListener { dialog, which -> onClickListener?.onClick(dialog, which) }
        return AlertDialog.Builder(requireContext())
            .setTitle("授权提示")
            .setMessage("将向服务方提供以下信息：\n姓名：${args.getString("name")}\n手机号：${args.getString("phone")}\n律所：${args.getString("lawFirm")}")
            .setPositiveButton("同意授权", listener)
            .setNegativeButton("取消", listener)
            .setNeutralButton("用户协议", listener)
            .create()
    }

    companion object {
        fun newInstance(name: String?, phone: String?, lawFirm: String?) = AuthorizeDialog().apply {
            arguments = bundleOf("name" to name, "phone" to phone, "lawFirm" to lawFirm)
        }
    }
}
