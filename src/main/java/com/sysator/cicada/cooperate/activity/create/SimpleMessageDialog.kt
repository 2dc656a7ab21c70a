/*
 * Shows a dialog with an optional title, an optional message and two optional buttons, all built
 * from the arguments bundle. The factories write either a plain string message or, through
 * newRishTextMessageInstance, a CharSequence plus a flag. onCreateDialog reads the title, buttons
 * and flag and hands them to createDialog, which fetches the message itself. The click listener is
 * set through setOnClickListener and is kept only in a field, not in the bundle. It receives the
 * button constant after the dialog is dismissed.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.R
import com.sysator.cicada.setDialogMargin

class SimpleMessageDialog : DialogFragment() {

    private var onClickListener: DialogInterface.OnClickListener? = null

    /**
     * Dismissing while allowing state loss avoids the exception a normal dismiss throws after the
     * host has saved its state.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title")

        val positive = arguments?.getString("positive")
        val negative = arguments?.getString("negative")
        // The message is not read here; createDialog takes it from the arguments according to this
        // flag.
        val useCharSequence = arguments?.getBoolean("useCharSequence", false) ?: false

        return createDialog(activity, title, useCharSequence, positive, negative, onClickListener)
    }

    companion object {
        fun newInstance(title: String?, message: String?, positive: String?, negative: String?): SimpleMessageDialog {
            val simpleMessageDialog = SimpleMessageDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("positive", positive)
            bundle.putString("negative", negative)
            simpleMessageDialog.arguments = bundle

            return simpleMessageDialog
        }

        fun newRishTextMessageInstance(
            title: String?,
            message: CharSequence?,
            positive: String?,
            negative: String?
        ): SimpleMessageDialog {
            val simpleMessageDialog = SimpleMessageDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putBoolean("useCharSequence", true)
            bundle.putCharSequence("charSequence", message)
            bundle.putString("positive", positive)
            bundle.putString("negative", negative)
            simpleMessageDialog.arguments = bundle
            return simpleMessageDialog
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?): SimpleMessageDialog {
        this.onClickListener = onClickListener
        return this
    }

    fun createDialog(
        context: Context?,
        title: String?,
        useCharSequence: Boolean,
        positive: String?,
        negative: String?,
        onClickListener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val inflater = LayoutInflater.from(context)
        val dlgView = inflater.inflate(R.layout.dialog_coop_simple_message, null)

        val tvTitle = dlgView.findViewById<TextView>(R.id.txt_title)
        val tvMessage = dlgView.findViewById<TextView>(R.id.txt_message)
        val tvPositive = dlgView.findViewById<TextView>(R.id.txt_positive)
        val tvNegative = dlgView.findViewById<TextView>(R.id.txt_negative)

        // Each empty or null text hides its view instead of showing a blank area, so passing null
        // for negative gives a one-button dialog.
        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }

        val message: CharSequence? = if (useCharSequence) {
            val message = arguments?.getCharSequence("charSequence")
            // LinkMovementMethod makes clickable spans in the rich text respond to taps.
            tvMessage.movementMethod = LinkMovementMethod.getInstance()
            message
        } else {
            arguments?.getString("message")
        }

        if (TextUtils.isEmpty(message)) {
            tvMessage.visibility = View.GONE
        } else {
            tvMessage.text = message
        }
        if (!TextUtils.isEmpty(positive)) {
            tvPositive.text = positive
        } else {
            tvPositive.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(negative)) {
            tvNegative.text = negative
        } else {
            tvNegative.visibility = View.GONE
        }

        // Both buttons dismiss first, then pass the fragment's dialog and BUTTON_POSITIVE or
        // BUTTON_NEGATIVE to the listener, if there is one.
        tvPositive.setOnClickListener {
            dismiss()
            onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
        tvNegative.setOnClickListener {
            dismiss()
            onClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }

        // The inflated layout supplies all content and buttons; the builder only wraps it in the
        // Dialog_Global style.
        return AlertDialog.Builder(context!!, R.style.Dialog_Global)
            .setView(dlgView)
            .create()
    }

    override fun onStart() {
        super.onStart()
        setDialogMargin()
    }
}
