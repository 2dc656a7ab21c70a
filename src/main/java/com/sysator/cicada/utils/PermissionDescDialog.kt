/*
 * Shows a dialog that explains why each requested runtime permission is needed. It is pinned to
 * the top of the screen, with a transparent background and no dimming. The permission array
 * travels through the fragment arguments under the "permissions" key, so instances must come from
 * newInstance. onCreateDialog reads the array back, builds styled name and description lines and
 * configures the window. onStart then sets the final width and vertical offset. PermissionHelper
 * shows it under the tag "PermissionDescDialog" and later dismisses it by that same tag.
 */
package com.sysator.cicada.utils

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.necer.ncalendar.utils.Utils
import com.sysator.cicada.R

class PermissionDescDialog : DialogFragment() {

    companion object {

        /**
         * The array is kept in the arguments Bundle rather than a field, so it survives the
         * framework recreating the fragment.
         */
        fun newInstance(permissions: Array<String>): PermissionDescDialog {
            val args = Bundle()
            args.putStringArray("permissions", permissions)
            return PermissionDescDialog().apply { arguments = args }
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.dialog_permission_desc, null)
        val tvDesc = view.findViewById<TextView>(R.id.tv)
        // Null when the fragment was built without newInstance; the text then stays empty.
        var permissions: Array<String>? = arguments?.getStringArray("permissions")
        // Both storage permissions share one label and description, so the read entry is dropped
        // to avoid a duplicate block. For example, [READ, WRITE, CAMERA] becomes [WRITE, CAMERA].
        if (permissions != null
            && permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
            && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            permissions = permissions.filterNot {
                it == Manifest.permission.READ_EXTERNAL_STORAGE
            }.toTypedArray()
        }
        val builder = SpannableStringBuilder()
        // Each permission adds a name line and a description line, with a newline between entries
        // but none after the last, so two permissions give four lines. An unrecognised permission
        // adds an empty label and an empty description.
        permissions?.forEachIndexed { index, permission ->
            builder.append(getPermissionNameSpan(permission))
                .append("\n")
                .append(getPermissionDesc(permission))
            if (index != permissions.size - 1) builder.append("\n")
        }
        tvDesc.text = builder
        dialog.setContentView(view)
        // The transparent background lets the layout's own background show, zero dim leaves the
        // screen behind unchanged, and TOP gravity anchors the window to the top edge.
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0f)
            it.setGravity(Gravity.TOP)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    /**
     * super.onStart shows the dialog, so these attributes replace the MATCH_PARENT width set
     * earlier. For example, a 1080 px wide screen gives 1026 px. The y value is the negated result
     * of Utils.dp2px for 48, which moves the window upward from its top gravity.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            params.width = (requireContext().resources.displayMetrics.widthPixels * 0.95F).toInt()
            params.y = -Utils.dp2px(requireContext(), 48).toInt()
            it.attributes = params
        }
    }

    /**
     * Both storage permissions return identical text, and any other permission not listed returns
     * an empty string.
     */
    private fun getPermissionDesc(permission: String): String {
        return when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> "在您使用项目、任务、审批、计算器等功能时候，如果您需要使用上传附件功能，我们会请求您的存储权限来获取需要上传的附件"
            Manifest.permission.READ_EXTERNAL_STORAGE -> "在您使用项目、任务、审批、计算器等功能时候，如果您需要使用上传附件功能，我们会请求您的存储权限来获取需要上传的附件"
            Manifest.permission.ACCESS_FINE_LOCATION -> "在您使用计算器功能时，如果您需要自动获取位置以选择正确的计算参数，我们会请求您的位置权限"
            Manifest.permission.CAMERA -> "在您使用项目、任务、审批等功能时候，如果您需要使用拍照上传附件功能，我们会请求您的相机权限来进行拍照。在您更换头像时，如果您使用相机拍照，我们会请求您的相机权限。在您使用OCR文字识别时，如果您使用拍照上传图片，我们会请求您的相机权限。"
            else -> ""
        }
    }

    /**
     * Each label is coloured black over indices 0 to 2, which matches the two-character labels
     * used here; a label of a different length needs a different end index. An unknown permission
     * gets an empty label with no span.
     */
    private fun getPermissionNameSpan(permission: String): SpannableString {
        return when (permission) {
            Manifest.permission.CAMERA -> {
                SpannableString("相机")
                    .apply { setSpan(ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE) }
            }
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                SpannableString("位置")
                    .apply { setSpan(ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE) }
            }
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                SpannableString("存储")
                    .apply { setSpan(ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE) }
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                SpannableString("存储")
                    .apply { setSpan(ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE) }
            }
            else -> SpannableString("")
        }
    }

}
