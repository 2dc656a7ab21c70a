/*
 * A click handler for the visibility-range row. It shows a single-choice ListDialog with two
 * options. On selection it writes the chosen label into the row's authority TextView, stores the
 * matching code in projectInfo.visibleRange, and refreshes header 5.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

/**
 * 可见范围选择
 */
class VisibleRangeClickAction(private val holder: CacheViewHolder, private val adapter: CreateSynthesizeAdapter) : (View) -> Unit {

    override fun invoke(p1: View) {
        val items = arrayOf("项目成员可见", "团队成员可见")
        val context = adapter.mContext
        val dialog = ListDialog(context)
        dialog.setTitle("选择可见范围")
        dialog.setSingleChoiceItems(items, object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, position: Int) {
                    p0?.dismiss()
                    // The first option maps to code "2" and the second to "1", so the codes run
                    // opposite to the list order. Any other position changes nothing but still
                    // refreshes the header.
                    when (position) {
                        0 -> {
                            val authorityView = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                            authorityView.text = items[0]
                            adapter.projectInfo.visibleRange = "2"
                        }
                        1 -> {
                            val authorityView = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                            authorityView.text = items[1]
                            adapter.projectInfo.visibleRange = "1"
                        }
                    }
                    adapter.changeHeader(5)
                }
            })
            .show()
            .setItemChecked(if (adapter.projectInfo.visibleRange == "2") {
                0
            } else {
                1
            })
    }

}
