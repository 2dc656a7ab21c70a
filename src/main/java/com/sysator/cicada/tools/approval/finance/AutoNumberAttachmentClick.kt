/*
 * Click handler for a row's attachment control. It first hides the soft keyboard for the row's
 * remark and name inputs. It then opens a bottom action popup, anchored to the clicked view,
 * offering "upload attachment" or "take photo and upload". Item selection goes to
 * AutoNumberItemCheckedListener, which receives this handler and so can use its view, holder,
 * activity, list and number.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class AutoNumberAttachmentClick(private val view: TextView, private val holder: CacheViewHolder,
                                         val activity: FinanceApprovalContentActivity,
                                         private val autoNumberList: ArrayList<CaseNumberInfo>, private val number: String) : (View) -> Unit {
    override fun invoke(v: View) {
        // Both inputs are looked up inside this row's container, so only this row's keyboard focus
        // is released before the popup covers the screen.
        val editRemark = holder.containerView.findViewById<EditText>(R.id.editRemark)
        closeInputMethod(editRemark)
        val editName = holder.containerView.findViewById<EditText>(R.id.editName)
        closeInputMethod(editName)

        // The popup takes its context from the bound TextView, while the anchor passed to show is
        // the view actually clicked.
        val popup = BottomActionPopupWindow(view.context)
        popup.setItems(arrayListOf("上传附件", "拍照上传"))
        popup.setItemCheckedListener(AutoNumberItemCheckedListener(this))
        popup.show(v)
    }
}
