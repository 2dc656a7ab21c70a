/*
 * Lets the user set the project priority from a single-choice dialog with three levels. A choice
 * updates the txtPriorityValue label in the cached row and stores "0", "1" or "2" in
 * adapter.projectInfo.priority.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class PriorityClickAction(private val holder: CacheViewHolder, private val adapter: CreateAdviserAdapter): View.OnClickListener {

    override fun onClick(view: View) {
        // The labels, the colour ids below and the stored codes line up by index. For example,
        // choosing index 1 shows priority[1], colours it with colorWarning and stores "1".
        val priority = arrayOf("普通", "紧急", "非常紧急")
        val listDialog = ListDialog(adapter.mContext)
        // These are colour resource ids, not resolved colours, in the same order as the labels.
        val integers = arrayOf(R.color.colorDarkGray, R.color.colorWarning, R.color.colorError)
        listDialog.setTextColor(integers)
        listDialog.setTitle("设置优先级")
        listDialog.setSingleChoiceItems(priority, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            when (which) {
                0 -> {
                    // The row text is set directly here instead of through an adapter refresh, so
                    // the change shows only in this holder's view until the item is rebound.
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[0]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorDarkGray))
                    adapter.projectInfo.priority = "0"
                }
                1 -> {
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[1]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorWarning))
                    adapter.projectInfo.priority = "1"
                }
                2 -> {
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[2]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorError))
                    adapter.projectInfo.priority = "2"
                }
            }
        })
        listDialog.show()
        // Called after show(). Any priority other than "1" or "2" checks the first item, so an
        // unset or unknown value shows as "普通".
        listDialog.setItemChecked(when (adapter.projectInfo.priority.toString()) {
            "0" -> 0
            "1" -> 1
            "2" -> 2
            else -> 0
        })
    }
}
