/*
 * Closes the keyboard for both the remark field and the name field, then shows a bottom popup with
 * two upload choices anchored at the clicked view. The popup's selection goes to an
 * UploadItemChecked that holds this object, keeping the path back to the confirm click and its
 * activity.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class FileKeyClick(
    private val textView: TextView,
    private val holder: CacheViewHolder,
    internal val outer: ConfirmButtonClick
) : (View) -> Unit {

    override fun invoke(it: View) {
        //关闭键盘
        holder.containerView.findViewById<EditText>(R.id.editRemark).closeInputMethod()
        holder.containerView.findViewById<EditText>(R.id.editName).closeInputMethod()
        val context = textView.context
        BottomActionPopupWindow(context).apply {
            setItems(arrayListOf("上传附件", "拍照上传"))
            setItemCheckedListener(UploadItemChecked(this@FileKeyClick))
        }.show(it)
    }
}
