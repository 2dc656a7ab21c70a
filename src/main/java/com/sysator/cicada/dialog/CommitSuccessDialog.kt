/*
 * A success dialog shows up to two text buttons, and each one is hidden when its label is null or
 * empty. newInstance stores the labels in arguments, and onCreateDialog reads them and builds the
 * dialog through createDialog. Tapping a button dismisses the fragment, then tells the listener
 * which button was pressed. The listener is held in a field set through the chainable
 * setOnClickListener, so it is not kept in the arguments.
 */
package com.sysator.cicada.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.sysator.cicada.R

class CommitSuccessDialog : DialogFragment() {

    /**
     * Called with the fragment's dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; null means taps
     * only dismiss.
     */
    private var onClickListener: DialogInterface.OnClickListener? = null

    /**
     * Always dismisses with state loss allowed, so dismissing after the host has saved its state
     * does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both labels are null if the fragment was created without newInstance.
        val positive = arguments?.getString("positive")
        val negative = arguments?.getString("negative")
        arguments?.getBoolean("useCharSequence", false)
        return createDialog(activity, positive, negative, onClickListener)
    }

    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?): CommitSuccessDialog {
        this.onClickListener = onClickListener
        return this
    }

    override fun onStart() {
        super.onStart()
    }

    companion object {

        @JvmOverloads
        fun newInstance(positive: String?, negative: String?): CommitSuccessDialog {
            val dialog = CommitSuccessDialog()
            val bundle = Bundle()
            bundle.putString("positive", positive)
            bundle.putString("negative", negative)
            dialog.arguments = bundle
            return dialog
        }
    }

    fun createDialog(context: Context?, positive: String?, negative: String?, onClickListener: DialogInterface.OnClickListener?): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_commit_success, null)


        var positiveButton = view.findViewById<TextView>(R.id.txt_positive)
        var negativeButton = view.findViewById<TextView>(R.id.txt_negative)


        //添加按钮

        if (!TextUtils.isEmpty(positive)) {
            positiveButton.text = positive

        } else {
            positiveButton.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(negative)) {
            negativeButton.text = negative
        } else {
            negativeButton.visibility = View.GONE
        }


        // Dismissal happens before the callback; dialog here is the fragment's dialog property,
        // not the AlertDialog still being built below.
        positiveButton.setOnClickListener { v ->
            dismiss()
            onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }

        negativeButton.setOnClickListener { v ->
            dismiss()
            onClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }

        // The !! throws when the fragment has no activity, which is the case when it is not
        // attached.
        return AlertDialog.Builder(context!!, R.style.Dialog_Global)
                .setView(view)
                .create()
    }
}
