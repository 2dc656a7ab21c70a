/*
 * Shows a bottom sheet whose single button is labelled with a phone number taken from the fragment
 * arguments. Tapping that button opens the dialer with the number filled in and closes the sheet,
 * and a cancel button only closes it. Callers should build it through newInstance, because
 * onCreateView reads the number back from the arguments bundle.
 */
package com.sysator.cicada.login.tryregister

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysator.cicada.R

class BottomSheetContactDialog : BottomSheetDialogFragment() {
    companion object {
        const val KEY_PHONE = "phone"

        /**
         * The number goes into arguments rather than a field so that it survives when the system
         * recreates the fragment.
         */
        fun newInstance(phone: String) = BottomSheetContactDialog().apply {
            val bundle = Bundle()
            bundle.putString(KEY_PHONE, phone)
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialog)
    }

    override fun onStart() {
        super.onStart()
        // 获取 BottomSheetDialog 的 window
        dialog?.window?.let { window ->
            // 移除背景，并强制设置宽度为全屏
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // Writing the changed attributes back is what makes the window apply the full-screen
            // width.
            window.attributes = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_bottom_sheet_contact, container, false)
        val button = rootView.findViewById<Button>(R.id.btn_phone_number)
        val phone = arguments?.getString(KEY_PHONE)
        // If no number was passed, the button shows a blank label rather than "null".
        button.text = phone.orEmpty()
        button.setOnClickListener {
            // The DIAL action only opens the dialer with the number filled in and does not place
            // the call itself.
            val intent = Intent("android.intent.action.DIAL").apply {
                data = Uri.parse("tel:${phone}")
            }
            startActivity(intent)
            this@BottomSheetContactDialog.dismiss()
        }
        rootView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            this@BottomSheetContactDialog.dismiss()
        }
        return rootView
    }

    fun show(fragmentManager: FragmentManager) {
        this.show(fragmentManager, "BottomSheetContactDialog")
    }
}
