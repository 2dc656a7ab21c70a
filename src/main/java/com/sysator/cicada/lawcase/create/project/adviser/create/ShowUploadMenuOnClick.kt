/*
 * On click, shows a bottom popup with two entries, "上传附件" (upload attachment) and "拍照上传" (photo
 * upload), anchored to the activity's decor view. The choice goes to an AttachmentSourceSelection
 * built around this handler. The adapter's context must be an Activity, otherwise the cast throws.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.app.Activity
import android.view.View
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class ShowUploadMenuOnClick(val adapter: CreateAdviserAdapter) : (View) -> Unit {
    override fun invoke(p1: View) {
        BottomActionPopupWindow(adapter.mContext).apply {
            setItems(arrayListOf("上传附件", "拍照上传"))
            setItemCheckedListener(AttachmentSourceSelection(this@ShowUploadMenuOnClick))
            show((adapter.mContext as Activity).window.decorView)
        }
    }
}
