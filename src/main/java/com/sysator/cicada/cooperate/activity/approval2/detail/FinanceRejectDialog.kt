/*
 * Shows a bottom-anchored dialog that collects a rejection remark and hands it to a
 * caller-supplied callback. newInstance stores the title in the fragment arguments, initView reads
 * it back and wires the close, cancel and confirm buttons, and onStart sizes the window each time
 * the dialog starts. Every exit path goes through the overridden dismiss, so the soft keyboard on
 * etRemark is closed before the fragment is removed.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.os.Bundle
import android.view.Gravity
import android.widget.EditText

import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.SoftKeyBoardStateWatcher
import com.sysator.cicada.utils.WindowUtils

import kotlinx.android.synthetic.main.dialog_finance_reject.*

/**
 * 驳回对话框
 */
class FinanceRejectDialog : PresenterDialogFragment() {

    companion object {
        private const val KEY_TITLE = "title"

        /**
         * The title travels in the arguments bundle so it is still available when the system
         * recreates the fragment.
         */
        fun newInstance(title: String): FinanceRejectDialog {
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            val fragment = FinanceRejectDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_finance_reject
    }

    override fun initView() {
        tvTitle.text = arguments?.getString(KEY_TITLE)

        singleClick(iftClose) {
            this.dismiss()
        }
        singleClick(btnCancel) {
            this.dismiss()
        }
        // Confirm dismisses first and then passes the remark; a null editor text is sent as an
        // empty string, and nothing is sent when callback is unset.
        singleClick(btnConfirm) {
            this.dismiss()
            callback?.invoke(etRemark.text?.toString() ?: "")
        }
        SoftKeyBoardStateWatcher(viewRoot).addSoftKeyboardStateListener(object : SoftKeyBoardStateWatcher.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                viewRoot.setPadding(0, 0, 0, 0)
            }

            override fun onSoftKeyboardClosed() {
                viewRoot.setPadding(0, 0, 0, 0)
            }
        })
    }

    override fun getWindowToken(): EditText {
        return etRemark
    }

    override fun dismiss() {
        etRemark.closeInputMethod()
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            params?.gravity = Gravity.BOTTOM

            params?.width = WindowUtils.getScreenWidth(context)
            params?.height = WindowUtils.getScreenHeight(context) - WindowUtils.dip2Px(120f)
            window.attributes = params
        }
    }

    var callback: ((content: String) -> Unit)? = null
}
