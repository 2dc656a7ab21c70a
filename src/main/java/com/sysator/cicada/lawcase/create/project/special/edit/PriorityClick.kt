/*
 * Lets the user pick a project priority from a single-choice dialog. The chosen row writes its
 * label and color into the row's txtPriorityValue view and stores the row index as
 * adapter.projectInfo.priority. When the dialog opens, the stored value preselects the matching
 * row.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

internal class PriorityClick(
    private val holder: CacheViewHolder,
    private val adapter: EditSpecialAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each label's index is the priority value stored for it.
        val priority = arrayOf("普通", "紧急", "非常紧急")
        ListDialog(adapter.mContext).apply {
            // Colors pair with labels by index: row 0 is dark gray, row 1 warning and row 2 error.
            setTextColor(
                arrayOf(
                    R.color.colorDarkGray,
                    R.color.colorWarning,
                    R.color.colorError
                )
            )
            setTitle("设置优先级")
            setSingleChoiceItems(priority) { dialog, which ->
                dialog.dismiss()
                // Choosing row 1 shows priority[1] in the warning color and sets priority to 1.
                // The other rows follow the same pattern.
                when (which) {
                    0 -> {
                        // The TextView is looked up in the holder's container on every selection.
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                            priority[0]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorDarkGray))
                        // Only this assignment changes project data. The text and color updates
                        // affect just the view.
                        adapter.projectInfo.priority =
                            0
                    }
                    1 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                            priority[1]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorWarning))
                        adapter.projectInfo.priority =
                            1
                    }
                    2 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                            priority[2]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorError))
                        adapter.projectInfo.priority =
                            2
                    }
                }
            }
            show()
            // The stored priority is matched as a string. Any value other than 0 or 1, such as 5,
            // preselects the last row.
            setItemChecked(
                when (adapter.projectInfo.priority.toString()) {
                    "0" -> 0
                    "1" -> 1
                    else -> 2
                }
            )
        }
    }
}
