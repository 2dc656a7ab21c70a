/*
 * Sets who can see the project through a two-choice dialog and writes the code into
 * adapter.projectInfo.visibleRange. The dialog order is inverted against the stored codes.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class VisibleRangeClickAction(private val holder: CacheViewHolder, private val adapter: CreateAdviserAdapter): (View) -> Unit {
    override fun invoke(view: View) {
        val permissions = arrayOf("项目成员可见", "团队成员可见")
        val listDialog = ListDialog(adapter.mContext)
        listDialog.setTitle("选择可见范围")
        val shownDialog = listDialog.setSingleChoiceItems(permissions, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            when (which) {
                0 -> {
                    // Index 0 stores "2" and index 1 stores "1". Any change to the labels must
                    // keep this inverted mapping, or setItemChecked below will mark the wrong
                    // item.
                    holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text = permissions[0]
                    adapter.projectInfo.visibleRange = "2"
                }
                1 -> {
                    holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text = permissions[1]
                    adapter.projectInfo.visibleRange = "1"
                }
            }
            // This refresh of header 4 runs after any click, even one that matched neither branch.
            adapter.changeHeader(4)
        }).show()
        // The check is made on the value returned by show(). Only "2" marks the first item, so
        // "1", null or any other value marks the second.
        shownDialog.setItemChecked(if (adapter.projectInfo.visibleRange == "2") 0 else 1)
    }
}
