/*
 * Opens a bottom popup with the two attachment options and passes the tapped index to
 * AttachmentChoiceHandler, which reaches the adapter through this object.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.app.Activity
import android.view.View

import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class AttachmentClick(val adapter: CreateSpecialAdapter): Function1<@ParameterName(name = "it") View, Unit> {
    override fun invoke(p1: View) {
        val popupWindow = BottomActionPopupWindow(adapter.mContext!!)
        // The list order sets the indices the handler switches on: 0 uploads a file and 1 takes a
        // photo.
        val items = arrayListOf("上传附件", "拍照上传")
        popupWindow.setItems(items)
        popupWindow.setItemCheckedListener(AttachmentChoiceHandler(this))
        popupWindow.show((adapter.mContext as Activity).window.decorView)
    }

}
