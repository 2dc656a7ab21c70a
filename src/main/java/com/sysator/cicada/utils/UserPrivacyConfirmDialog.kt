/*
 * Shows a confirmation dialog, hosted in a DialogFragment, whose message links to the privacy
 * policy page and whose two buttons report the user's choice. A caller builds it with newInstance
 * and registers a listener with setOnClickListener before the fragment is shown. The framework
 * then calls onCreateDialog, which hands the stored listener to createDialog. Each button
 * dismisses the fragment first and then reports BUTTON_POSITIVE or BUTTON_NEGATIVE to that
 * listener.
 */
package com.sysator.cicada.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.CommonClickableSpan
import com.sysator.cicada.R
import com.sysator.cicada.userPrivacy
import com.sysator.cicada.webview.SimpleWebviewActivity

class UserPrivacyConfirmDialog : DialogFragment() {

    /**
     * This is read only when onCreateDialog runs, so a listener set after the dialog is built
     * never reaches its buttons.
     */
    private var onClickListener: DialogInterface.OnClickListener? = null

    companion object {
        fun newInstance(): UserPrivacyConfirmDialog {
            val dialog = UserPrivacyConfirmDialog()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Every dismissal, including the button handlers below, goes through dismissAllowingStateLoss,
     * so closing after the host has saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(activity, onClickListener)
    }

    /**
     * Returns this so the call can be chained onto newInstance().
     */
    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?): UserPrivacyConfirmDialog {
        this.onClickListener = onClickListener
        return this
    }

    fun createDialog(context: Context?, onClickListener: DialogInterface.OnClickListener?): AlertDialog {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_coop_simple_message, null)

        val title = rootView.findViewById<TextView>(R.id.title)
        val message = rootView.findViewById<TextView>(R.id.txt_message)
        val confirm = rootView.findViewById<TextView>(R.id.txt_positive)
        val cancel = rootView.findViewById<TextView>(R.id.txt_negative)

        title.text = "温馨提示"

        val text = "如果您不同意《隐私政策》，我们将无法为您提供法蝉APP的完整功能，您将无法收到法蝉APP的推送通知消息，但不影响其他基本功能的使用。为了不影响您的使用体验，请您慎重考虑。"
        val spannableString = SpannableString(text)
        // Offsets 6 to 12, with the end excluded, cover exactly the six characters of the
        // bracketed policy title, counting the brackets. They must be recounted whenever the text
        // changes.
        spannableString.setSpan(CommonClickableSpan {
            context?.startActivity(SimpleWebviewActivity.newIntent(context, userPrivacy(), "法蝉隐私政策"))
        }, 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        message.movementMethod = LinkMovementMethod.getInstance()
        message.text = spannableString

        confirm.text = "同意并继续"
        cancel.text = "不同意"
        confirm.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dismiss()
                // Here dialog resolves to the fragment's dialog property, because the local dialog
                // is declared further down.
                onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }

        })
        cancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dismiss()
                onClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }

        })

        val dialog = AlertDialog.Builder(context!!, R.style.Dialog_Global).setView(rootView).create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog cannot be dismissed with it
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }
}
