/*
 * Builds a single-button AlertDialog from title, message and button text kept in the fragment
 * arguments, and forwards the button press to a listener that is held only in a field.
 */
package com.sysator.cicada.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf

/**
 * A notice with one button (BUTTON_POSITIVE); a null message shows the title only.
 */
class TitleAndMessageSingleButtonDialog : BaseDialogFragment() {
    private var onClickListener: DialogInterface.OnClickListener? = null

    fun setOnClickListener(listener: DialogInterface.OnClickListener?): TitleAndMessageSingleButtonDialog {
        onClickListener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The click lambda reads onClickListener when the button is pressed, so a listener set
        // after the dialog is created is still used.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("button")) { dialog, which -> onClickListener?.onClick(dialog, which) }
            .create()
    }

    companion object {
        /**
         * The three strings go into the arguments Bundle rather than fields, so they are still
         * there when the fragment is recreated.
         */
        fun newInstance(title: String?, message: String?, button: String?) =
            TitleAndMessageSingleButtonDialog().apply {
                arguments = bundleOf("title" to title, "message" to message, "button" to button)
            }
    }
}
