/*
 * Opens a single-choice dialog for the project's priority, with three levels that each have their
 * own colour. Picking a level writes a code string "0", "1" or "2" into the adapter's projectInfo.
 * It also updates the txtPriorityValue text and colour in the clicked row, so the row and the data
 * stay in step.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

internal class PriorityClickListener(private val holder: CacheViewHolder, private val adapter: CreateLitigationAdapter)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // The array index equals the stored code, so index 0, 1 and 2 store "0", "1" and "2".
        val priority = arrayOf("普通", "紧急", "非常紧急")
        val dialog = ListDialog(adapter.mContext).apply {
            // Colours are given in the same order as the labels.
            setTextColor(arrayOf(R.color.colorDarkGray, R.color.colorWarning, R.color.colorError))
            setTitle("设置优先级")
            setSingleChoiceItems(priority) { dialog, which ->
                dialog.dismiss()
                // After dismissing the dialog, each choice sets the row's label text and colour
                // and then projectInfo.priority.
                when (which) {
                    0 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[0]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorDarkGray))
                        adapter.projectInfo.priority = "0"
                    }
                    1 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[1]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorWarning))
                        adapter.projectInfo.priority = "1"
                    }
                    2 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[2]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorError))
                        adapter.projectInfo.priority = "2"
                    }
                }
            }
        }
        dialog.show()
        // Preselects the current value: "0" gives 0 and "1" gives 1. Anything else gives 2,
        // including "2" and a null priority, because toString turns null into "null".
        val index = when (adapter.projectInfo.priority.toString()) {
            "0" -> 0
            "1" -> 1
            else -> 2
        }
        dialog.setItemChecked(index)
    }
}
