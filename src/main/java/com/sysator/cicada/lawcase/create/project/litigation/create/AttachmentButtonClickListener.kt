/*
 * Shows a bottom popup over the activity's decor view with two attachment sources and passes the
 * tapped index to AttachmentSourceSelectedListener.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.app.Activity
import android.view.View
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class AttachmentButtonClickListener(val adapter: CreateLitigationAdapter) : (View) -> Unit {

    override fun invoke(v: View) {
        val pop = BottomActionPopupWindow(adapter.mContext)
        // Order matters: the listener treats index 0 as file upload and index 1 as the camera.
        val watchItems = arrayListOf(
            "上传附件",
            "拍照上传"
        )
        pop.setItems(watchItems)
        pop.setItemCheckedListener(
            AttachmentSourceSelectedListener(adapter)
        )
        val window = (adapter.mContext as Activity).window
        val parent = window.decorView
        pop.show(parent)
    }
}
