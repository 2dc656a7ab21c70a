/*
 * Lets the user set the project priority from a three-item single-choice dialog: ordinary, urgent
 * and very urgent. Picking an item writes its label and color into the row's priority TextView and
 * stores the item index, 0 to 2, in projectInfo.priority. The dialog is dismissed before the row
 * is updated.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class EditLitigationAdapterPriorityClick(
        private val holder: CacheViewHolder,
        private val adapter: EditLitigationAdapter
) :
        View.OnClickListener {

    override fun onClick(p0: View) {
        val permission = arrayOf("普通", "紧急", "非常紧急")
        val builder =
                ListDialog(adapter.mContext)
        // These colors match the labels by index and match the colors set in the branches below.
        // So an item looks the same in the dialog and in the row, for example index 1 is urgent in
        // colorWarning.
        builder.setTextColor(
                arrayOf(
                        R.color.colorDarkGray,
                        R.color.colorWarning,
                        R.color.colorError
                )
        )
        builder.setTitle("设置优先级")
        // The checked item comes from priority.toString(): "0" and "1" map to their own index, and
        // any other value preselects the third item.
        builder.setSingleChoiceItems(
                permission, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // which is the tapped item's index, and the three branches differ only in that index.
            when (which) {
                0 -> {
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                            permission[0]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(
                            ContextCompat.getColor(adapter.mContext, R.color.colorDarkGray)
                    )
                    adapter.projectInfo.priority = 0
                }
                1 -> {
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                            permission[1]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(
                            ContextCompat.getColor(adapter.mContext, R.color.colorWarning)
                    )
                    adapter.projectInfo.priority = 1
                }
                2 -> {
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                            permission[2]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(
                            ContextCompat.getColor(adapter.mContext, R.color.colorError)
                    )
                    adapter.projectInfo.priority = 2
                }
            }

        }
        ).show().setItemChecked(
                when (adapter.projectInfo.priority.toString()) {
                    "0" -> 0
                    "1" -> 1
                    else -> 2
                }
        )
    }
}
