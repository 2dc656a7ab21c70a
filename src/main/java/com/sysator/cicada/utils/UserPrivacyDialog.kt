/*
 * Shows the first-run agreement dialog, a DialogFragment wrapping a non-cancelable AlertDialog.
 * Its message carries two links, one to the privacy policy and one to the service agreement, and
 * each opens in SimpleWebviewActivity. The call order is newInstance, then setOnClickListener
 * before showing, then onCreateDialog, which passes the stored listener into createDialog. Either
 * button dismisses the fragment before reporting BUTTON_POSITIVE or BUTTON_NEGATIVE, so the caller
 * decides what each choice means.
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
import com.sysator.cicada.userAgreement
import com.sysator.cicada.userPrivacy
import com.sysator.cicada.webview.SimpleWebviewActivity

class UserPrivacyDialog : DialogFragment() {

    /**
     * createDialog captures this when the dialog is built, so changing it afterwards does not
     * affect the buttons.
     */
    private var onClickListener: DialogInterface.OnClickListener? = null

    companion object {
        fun newInstance(): UserPrivacyDialog {
            val dialog = UserPrivacyDialog()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(activity, onClickListener)
    }

    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?): UserPrivacyDialog {
        this.onClickListener = onClickListener
        return this
    }

    fun createDialog(context: Context?, onClickListener: DialogInterface.OnClickListener?): AlertDialog {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_coop_simple_message, null)

        val title = rootView.findViewById<TextView>(R.id.title)
        val message = rootView.findViewById<TextView>(R.id.txt_message)
        val confirm = rootView.findViewById<TextView>(R.id.txt_positive)
        val cancel = rootView.findViewById<TextView>(R.id.txt_negative)

        title.text = "法蝉服务协议与隐私政策"

        val text = "感谢您选择使用法蝉APP！我们非常重视您个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《法蝉服务协议》内的所有条款。如您对以上协议有任何疑问，可通过人工客服或发邮件至feedback@mail.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品服务！"
        val spannableString = SpannableString(text)
        // The span from 62 to 68, with the end excluded, covers the bracketed privacy policy
        // title. It is counted from the start of the message, including every full-width
        // punctuation mark, so any edit before it shifts both spans.
        spannableString.setSpan(CommonClickableSpan {
            context?.startActivity(SimpleWebviewActivity.newIntent(context, userPrivacy(), "法蝉隐私政策"))
        }, 62, 68, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The span from 69 to 77 skips the single joining character at 68 and covers the
        // eight-character bracketed agreement title.
        spannableString.setSpan(CommonClickableSpan {
            context?.startActivity(SimpleWebviewActivity.newIntent(context, userAgreement(), "法蝉服务协议"))
        }, 69, 77, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod forwards taps to the clickable spans; without it the links render but
        // do not respond.
        message.movementMethod = LinkMovementMethod.getInstance()
        message.text = spannableString

        confirm.text = "同意并继续"
        cancel.text = "不同意"
        confirm.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dismiss()
                onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }

        })
        cancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The dialog is dismissed before the listener is notified, so the listener runs
                // with the dialog already closing.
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
