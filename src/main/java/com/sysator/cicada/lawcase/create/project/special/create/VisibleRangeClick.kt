/*
 * Lets the user choose between visibility to project members and visibility to team members. The
 * choice updates the row's text and projectInfo.visibleRange, then header 4 is refreshed.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

internal class VisibleRangeClick(private val holder: CacheViewHolder, private val adapter: CreateSpecialAdapter): Function1<@ParameterName(name = "it") View, Unit> {
    override fun invoke(p1: View) {
        val array = arrayOf("项目成员可见", "团队成员可见")
        val dialog = ListDialog(adapter.mContext!!)
        dialog.setTitle("选择可见范围")
        dialog.setSingleChoiceItems(array, object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
                when (i) {
                    0 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text = array[0]
                        // The codes run opposite to the list order: item 0 stores "2" and item 1
                        // stores "1".
                        adapter.projectInfo.visibleRange = "2"
                    }
                    1 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text = array[1]
                        adapter.projectInfo.visibleRange = "1"
                    }
                }
                adapter.changeHeader(4)
            }

        }).show()
        // Only "2" preselects the first item; any other value, including an unset one, preselects
        // the team option.
        dialog.setItemChecked(if (adapter.projectInfo.visibleRange == "2") 0 else 1)
    }

}
