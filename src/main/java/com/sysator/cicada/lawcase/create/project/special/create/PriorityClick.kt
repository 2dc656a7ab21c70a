/*
 * Shows a single-choice dialog with three priority levels: normal, urgent and very urgent. The
 * pick is written back to the row's priority text and to projectInfo.priority as "0", "1" or "2".
 * Each level has its own text colour, passed to the dialog in the same order as the labels, and
 * the row text takes the same colour.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

internal class PriorityClick(private val holder: CacheViewHolder, private val adapter: CreateSpecialAdapter): View.OnClickListener {
    override fun onClick(p0: View?) {
        val priority = arrayOf("普通", "紧急", "非常紧急")
        val dialog = ListDialog(adapter.mContext!!)
        dialog.setTextColor(arrayOf(R.color.colorDarkGray, R.color.colorWarning, R.color.colorError))
        dialog.setTitle("设置优先级")
        dialog.setSingleChoiceItems(priority, object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                when (which) {
                    0 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[0]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext!!, R.color.colorDarkGray))
                        // The stored value is the item index as a string, which is the mapping
                        // read back when the dialog reopens.
                        adapter.projectInfo.priority = "0"
                    }
                    1 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[1]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext!!, R.color.colorWarning))
                        adapter.projectInfo.priority = "1"
                    }
                    2 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[2]
                        holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext!!, R.color.colorError))
                        adapter.projectInfo.priority = "2"
                    }
                }
            }

        })
        dialog.show()
        // The checked item is set after show(). A priority of "0" checks item 0 and "1" checks
        // item 1. Any other value, including null (whose toString gives "null"), checks item 2.
        dialog.setItemChecked(when (adapter.projectInfo.priority.toString()) { "0" -> 0; "1" -> 1; else -> 2 })
    }

}
