/*
 * Lets the user pick the project's visibility from a two-item single-choice dialog, writing the
 * choice into the row's label and into projectInfo.visibleRange.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class VisibleRangeClickAction(val holder: CacheViewHolder, private val adapter: CreateLitigationAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        val data = arrayOf("项目成员可见", "团队成员可见")
        // The dialog pre-checks item 0 only when visibleRange is "2". Any other value, null
        // included, pre-checks item 1.
        ListDialog(adapter.mContext).apply { setTitle("选择可见范围") }
                .setSingleChoiceItems(data, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        0 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text = data[0]
                            // The first item is stored as "2" and the second as "1", the reverse
                            // of their list order.
                            adapter.projectInfo.visibleRange = "2"
                        }
                        1 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text = data[1]
                            adapter.projectInfo.visibleRange = "1"
                        }
                    }
                    // Runs after either choice to refresh header 5 with the new value.
                    adapter.changeHeader(5)
                }).show().setItemChecked(if (adapter.projectInfo.visibleRange == "2") 0 else 1)
    }

}
