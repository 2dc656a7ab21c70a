/*
 * Builds a one-button alert whose body is a padded TextView set with setView, rather than the
 * AlertDialog message, so the text can take the gravity passed to newInstance. Message, action
 * text and gravity live in the fragment arguments. The click listener sits only in a field, so an
 * instance rebuilt from its arguments alone has no listener until setOnClickListener is called
 * again.
 */
package com.sysator.cicada.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.sysator.cicada.utils.WindowUtils

/**
 * A message aligned by the given gravity, with one action button (BUTTON_POSITIVE).
 */
class MessageWithActionDialog : BaseDialogFragment() {
    private var onClickListener: DialogInterface.OnClickListener? = null

    fun setOnClickListener(listener: DialogInterface.OnClickListener?): MessageWithActionDialog {
        onClickListener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The same pixel value pads left, top and right; the bottom padding stays 0.
        val padding = WindowUtils.dip2Px(24f)
        val message = TextView(requireContext()).apply {
            text = args.getString("message")
            // Bundle.getInt returns 0 for a missing key, which is Gravity.NO_GRAVITY.
            gravity = args.getInt("gravity")
            setPadding(padding, padding, padding, 0)
        }
        // The lambda reads onClickListener only when the button is pressed, so a listener set
        // after the dialog is built is still used.
        return AlertDialog.Builder(requireContext())
            .setView(message)
            .setPositiveButton(args.getString("action")) { dialog, which -> onClickListener?.onClick(dialog, which) }
            .create()
    }

    companion object {
        /**
         * Values go into the arguments Bundle, which the fragment keeps when it is recreated, so
         * onCreateDialog can rebuild the same dialog.
         */
        fun newInstance(message: String?, action: String?, gravity: Int) = MessageWithActionDialog().apply {
            arguments = bundleOf("message" to message, "action" to action, "gravity" to gravity)
        }
    }
}
