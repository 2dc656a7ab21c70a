/*
 * Lets the user pick a project priority from a three-item single-choice dialog. The chosen index
 * sets the text and colour of the row's txtPriorityValue and writes 0, 1 or 2 to
 * adapter.projectInfo.priority. Once shown, the dialog pre-checks the item for the current
 * priority. The adapter's context must be non-null for the dialog and the colour lookups.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

/*
 * 优先级点击监听
 */
class PriorityClick(
        private val holder: CacheViewHolder,
        private val adapter: EditAdviserAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Labels, the colour array and the stored values share one index order: index 0 is the
        // lowest priority and index 2 the highest.
        val priority = arrayOf("普通", "紧急", "非常紧急")
        ListDialog(adapter.mContext!!).apply {
            // Colours are given as resource ids in label order, so index 1 pairs the second label
            // with colorWarning, matching the colour set in branch 1 below.
            setTextColor(
                    arrayOf(
                            R.color.colorDarkGray,
                            R.color.colorWarning,
                            R.color.colorError
                    )
            )
            setTitle("设置优先级")
            setSingleChoiceItems(priority, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    // Each branch repeats the same three steps for its index: set the label, set
                    // the colour and store the index as the priority. Any other index would change
                    // nothing.
                    when (i) {
                        0 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                                    priority[0]
                            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                                    .setTextColor(
                                            ContextCompat.getColor(
                                                    adapter.mContext!!,
                                                    R.color.colorDarkGray
                                            )
                                    )
                            adapter.projectInfo.priority = 0
                        }
                        1 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                                    priority[1]
                            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                                    .setTextColor(
                                            ContextCompat.getColor(
                                                    adapter.mContext!!,
                                                    R.color.colorWarning
                                            )
                                    )
                            adapter.projectInfo.priority = 1
                        }
                        2 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text =
                                    priority[2]
                            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                                    .setTextColor(
                                            ContextCompat.getColor(
                                                    adapter.mContext!!,
                                                    R.color.colorError
                                            )
                                    )
                            adapter.projectInfo.priority = 2
                        }
                    }
                }
            })
        }.show().setItemChecked(
                when (adapter.projectInfo.priority.toString()) {
                    "0" -> {
                        // Priority is compared as text, so only "0" and "1" map to the first two
                        // items.
                        0
                    }
                    "1" -> {
                        1
                    }
                    else -> {
                        // Every other value checks the third item; a stored priority of 5, for
                        // example, shows the third item as checked.
                        2
                    }
                })
    }
}
