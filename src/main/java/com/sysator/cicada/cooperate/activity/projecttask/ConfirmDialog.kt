/*
 * Two confirmation dialogs built on AlertDialog. Title or message, button text and colour travel
 * in the arguments, so they survive recreation. Listeners are plain fields and are lost when the
 * dialog is recreated. The positive button exists only once the dialog is shown, so its colour and
 * handlers are set in onStart.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.R

/** Asks for confirmation; the listener runs on the right (confirm) button. */
class ConfirmDialog : DialogFragment() {
    /**
     * Stays null until setListener is called. Confirm then only closes the dialog.
     */
    private var listener: (() -> Unit)? = null

    fun setListener(block: () -> Unit) {
        listener = block
    }

    /**
     * requireArguments fails if the dialog was not made through newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString(TITLE))
        .setNegativeButton("取消", null)
        .setPositiveButton(requireArguments().getString(RIGHT_TEXT)) { _, _ -> listener?.invoke() }
        .create()

    override fun onStart() {
        super.onStart()
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(requireArguments().getInt(RIGHT_COLOR))
    }

    companion object {
        private const val TITLE = "title"
        private const val RIGHT_TEXT = "right_text"
        private const val RIGHT_COLOR = "right_color"

        fun newInstance(title: String, rightBtnText: String, rightTextColor: Int) = ConfirmDialog().apply {
            arguments = bundleOf(TITLE to title, RIGHT_TEXT to rightBtnText, RIGHT_COLOR to rightTextColor)
        }
    }
}

/** Message with cancel and confirm; both buttons go to the click listener, the confirm one has id R.id.btnConfirm. */
class CurrencyDialog : DialogFragment() {
    /**
     * Gets the dialog and the tapped button, and tells the buttons apart by the button's id.
     */
    private var clickListener: ((DialogFragment, View) -> Unit)? = null

    fun setClickListener(block: (DialogFragment, View) -> Unit) {
        clickListener = block
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(requireArguments().getString(MESSAGE))
        .setNegativeButton("取消", null)
        .setPositiveButton(requireArguments().getString(CONFIRM_TEXT), null)
        .create()

    /**
     * Setting the buttons' own click listeners replaces AlertDialog's handler, so neither button
     * closes the dialog. The listener must dismiss it.
     */
    override fun onStart() {
        super.onStart()
        val alert = dialog as? AlertDialog ?: return
        alert.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
            // Gives the positive button a known id, so the shared listener can tell confirm from
            // cancel.
            id = R.id.btnConfirm
            setTextColor(requireArguments().getInt(CONFIRM_COLOR))
            setOnClickListener { clickListener?.invoke(this@CurrencyDialog, it) }
        }
        // The negative button goes to the same listener with its own id, so a click that is not
        // btnConfirm means cancel.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { clickListener?.invoke(this, it) }
    }

    companion object {
        private const val MESSAGE = "message"
        private const val CONFIRM_TEXT = "confirm_text"
        private const val CONFIRM_COLOR = "confirm_color"

        /**
         * Message, text and colour go in the arguments and are read again in onCreateDialog and
         * onStart.
         */
        fun newInstance(message: String, confirmText: String, confirmColor: Int) = CurrencyDialog().apply {
            arguments = bundleOf(MESSAGE to message, CONFIRM_TEXT to confirmText, CONFIRM_COLOR to confirmColor)
        }
    }
}
