/*
 * Lets the user choose who can see the project, project members or team members, from a
 * single-choice ListDialog. A choice writes its label into txtProjectAuthorityValue, stores
 * visibleRange in adapter.projectInfo, then calls adapter.changeHeader(4).
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class VisibleRangeClick(private val holder:CacheViewHolder,private val adapter: CreateSynthesizeAdapter) :
        (View) -> Unit {

    override fun invoke(p1: View) {
        val array = arrayOf("项目成员可见", "团队成员可见")
        ListDialog(adapter.mContext)
                .apply {
                    setTitle("选择可见范围")
                }
                .setSingleChoiceItems(array) { p0, which ->
                    p0.dismiss()
                    when (which) {
                        0 -> {
                            // Rows map to stored values in reverse: row 0 stores "2" and row 1
                            // stores "1".
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                                    .text = array[0]
                            adapter.projectInfo.visibleRange = "2"
                        }
                        1 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                                    .text = array[1]
                            adapter.projectInfo.visibleRange = "1"
                        }
                    }
                    // changeHeader(4) runs after any pick, even an index that matched neither
                    // branch.
                    adapter.changeHeader(4)
                }
                .show()
                .setItemChecked(
                        when (adapter.projectInfo.visibleRange) {
                            "2" -> {
                                0
                            }
                            else -> {
                                1
                            }
                        }
                )
    }
}
