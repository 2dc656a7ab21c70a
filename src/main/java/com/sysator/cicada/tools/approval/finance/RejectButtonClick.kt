/*
 * Opens the shared edit dialog for rejection, hiding the name row and the auto-number list so that
 * only a remark is collected. Its positive action is a RejectDialogAction wrapping this object.
 * Unlike the confirm flow, the holder is not saved on the activity.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.approval.content.showEditDialog

/**
点击驳回按钮
 */
class RejectButtonClick(
    val activity: FinanceApprovalContentActivity
) : (View) -> Unit {

    override fun invoke(it: View) {
        val rejectAction = RejectDialogAction(this)
        activity.showEditDialog { dialogHolder, dialog -> rejectAction(dialogHolder, dialog) }.containerView.let {
            it.findViewById<TextView>(R.id.txtTitle).text = "驳回${activity.getName()}"
            it.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
            it.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
            // The positive label uses the error color, whereas the confirm dialog uses the accent
            // color.
            it.findViewById<TextView>(R.id.txtPositive)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorError))
            it.findViewById<TextView>(R.id.txtPositive).text = "确认"
        }
    }
}
