/*
 * Builds a two-button AlertDialog from title, message and button texts kept in the fragment
 * arguments. Both buttons go to one listener, which tells them apart by the which value; the
 * listener is a field, not part of the arguments.
 */
package com.sysator.cicada.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * A confirm dialog: title, message and two buttons, reported to [onClickListener] as
 * BUTTON_POSITIVE / BUTTON_NEGATIVE.
 */
class TitleAndMessageDialog : BaseDialogFragment() {
    @JvmField
    var onClickListener: DialogInterface.OnClickListener? = null

    fun setOnClickListener(listener: DialogInterface.OnClickListener?): TitleAndMessageDialog {
        onClickListener = listener
        return this
    }

    /** Shows the dialog as a child of [fragment]. */
    fun show(fragment: Fragment, tag: String?) = show(fragment.childFragmentManager, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // One wrapper serves both buttons and reads onClickListener at click time, so replacing
        // the listener after the dialog is built still takes effect.
        val listener = DialogInterface.OnClickListener { dialog, which -> onClickListener?.onClick(dialog, which) }
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive"), listener)
            .setNegativeButton(args.getString("negative"), listener)
            .create()
    }

    companion object {
        /**
         * The four strings are stored in the arguments Bundle, which the fragment keeps across
         * recreation, so onCreateDialog can rebuild the same dialog.
         */
        fun newInstance(title: String?, message: String?, positive: String?, negative: String?) =
            TitleAndMessageDialog().apply {
                arguments = bundleOf("title" to title, "message" to message, "positive" to positive, "negative" to negative)
            }
    }
}
