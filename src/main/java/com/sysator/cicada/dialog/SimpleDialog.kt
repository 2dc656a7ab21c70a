/*
 * Shows a message dialog built from its arguments bundle. The companion factories store the title,
 * message, content and button labels under fixed keys; onCreateDialog reads them back, and
 * createDialog inflates the layout, hides each text view whose value is empty and wires up the
 * buttons. The click listener lives in a field rather than the bundle, so setOnClickListener must
 * be called before the dialog is created, and the listener is not restored when the fragment is
 * recreated.
 */
package com.sysator.cicada.dialog

import android.annotation.SuppressLint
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

class SimpleDialog : DialogFragment() {

	/**
	 * onCreateDialog hands this to createDialog; when it is null, a button tap only dismisses the
	 * dialog.
	 */
	private var onClickListener: DialogInterface.OnClickListener? = null

	/**
	 * Returns this, so the call can be chained after a factory call.
	 */
	fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?): SimpleDialog {
		this.onClickListener = onClickListener
		return this
	}

	fun createDialog(context: Context?, title: String?, useCharSequence: Boolean, positive: String?, negative: String?, listener: DialogInterface.OnClickListener?): AlertDialog {
		val inflater = LayoutInflater.from(context)
		@SuppressLint("InflateParams") val alertLayout = inflater.inflate(R.layout.dialog_simple_message, null)
		val txtTitle = alertLayout.findViewById<TextView>(R.id.txt_title)
		val txtMessage = alertLayout.findViewById<TextView>(R.id.txt_message)
		val txtPositive = alertLayout.findViewById<TextView>(R.id.txt_positive)
		val txtNegative = alertLayout.findViewById<TextView>(R.id.txt_negative)
		val txtContent = alertLayout.findViewById<TextView>(R.id.txt_content)
		if (TextUtils.isEmpty(title)) {
			txtTitle.visibility = View.GONE
		} else {
			txtTitle.text = title
		}
		// Unlike the other texts, content is read from the arguments here and not passed in;
		// newInstance stores an empty string by default, which hides this view.
		val content = arguments?.getString("content")
		if (TextUtils.isEmpty(content)){
			txtContent.visibility = View.GONE
		}else{
			txtContent.visibility = View.VISIBLE
			txtContent.text = content
		}
		// In rich-text mode the CharSequence is read and LinkMovementMethod is set so that link
		// spans in it respond to taps; otherwise the plain message string is used.
		val message = if (useCharSequence) {
			val message = arguments?.getCharSequence("charSequence")
			txtMessage.movementMethod = LinkMovementMethod.getInstance()
			message
		} else {
			arguments?.getString("message")
		}
		if (TextUtils.isEmpty(message)) {
			txtMessage.visibility = View.GONE
		} else {
			txtMessage.text = message
		}

		// An empty or null label hides its button, so the dialog can show two buttons, one or
		// none.
		if (!TextUtils.isEmpty(positive)) {
			txtPositive.text = positive
		}else{
			txtPositive.visibility = View.GONE
		}
		if (!TextUtils.isEmpty(negative)) {
			txtNegative.text = negative
		}else{
			txtNegative.visibility = View.GONE
		}
		// Each button dismisses first, then reports -1 for positive or -2 for negative, the values
		// of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		txtPositive.setOnClickListener {
			dismiss()
			listener?.onClick(dialog, -1)
		}
		txtNegative.setOnClickListener {
			dismiss()
			listener?.onClick(dialog, -2)
		}

		// context!! throws when onCreateDialog passes a null activity, that is, when the fragment
		// is not attached.
		val builder = AlertDialog.Builder(context!!, R.style.Dialog_Global).setView(alertLayout).create()

		return builder
	}

	/**
	 * Every dismiss, including the one in each button handler, goes through
	 * dismissAllowingStateLoss, so dismissing after the host has saved its state does not throw.
	 */
	override fun dismiss() {
		dismissAllowingStateLoss()
	}

	override fun onStart() {
		super.onStart()
		setDialogMargin()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val title = arguments?.getString("title")
		val positive = arguments?.getString("positive")
		val negative = arguments?.getString("negative")
		// A missing bundle or key falls back to plain-string mode.
		val useCharSequence = arguments?.getBoolean("useCharSequence", false) ?: false
		return createDialog(activity, title, useCharSequence, positive, negative, onClickListener)
	}

	companion object {

		/**
		 * content defaults to an empty string, which createDialog treats as absent.
		 */
		fun newInstance(title: String?, message: String?, positive: String?, negative: String?, content:String? = ""): SimpleDialog {
			val dialog = SimpleDialog()
			val bundle = Bundle()
			bundle.putString("title", title)
			bundle.putString("message", message)
			bundle.putString("content", content)
			bundle.putString("positive", positive)
			bundle.putString("negative", negative)
			dialog.arguments = bundle
			return dialog
		}

		/**
		 * Sets useCharSequence so that createDialog reads the charSequence key; no content is
		 * stored, so the content view stays hidden.
		 */
		fun newRishTextMessageInstance(title: String?, message: CharSequence?, positive: String?, negative: String?): SimpleDialog {
			val dialog = SimpleDialog()
			val bundle = Bundle()
			bundle.putString("title", title)
			bundle.putBoolean("useCharSequence", true)
			bundle.putCharSequence("charSequence", message)
			bundle.putString("positive", positive)
			bundle.putString("negative", negative)
			dialog.arguments = bundle
			return dialog
		}
	}
}
