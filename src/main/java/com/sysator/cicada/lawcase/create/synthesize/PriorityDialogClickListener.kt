/*
 * Offers the same three-level priority picker as a single-choice ListDialog, with the chosen index
 * written both to the holder's txtPriorityValue label and, as "0", "1" or "2", to
 * adapter.projectInfo.priority. The dialog is configured in apply, given its items, then shown and
 * preselected in also, so the setup order is colors and title, items, show, checked row.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class PriorityDialogClickListener(private val holder:CacheViewHolder,
                                  private val adapter:CreateSynthesizeAdapter)
    :View.OnClickListener {
    private val array = arrayOf("普通","紧急","非常紧急")
    override fun onClick(p0: View?) {

        ListDialog(adapter.mContext).apply {
            setTextColor(arrayOf(R.color.colorDarkGray,R.color.colorWarning,R.color.colorError))
            setTitle("设置优先级")
        }.setSingleChoiceItems(array,DialogInterface.OnClickListener { p0, which ->
            p0.dismiss()
            when(which){
                0->{
                    // The label text comes from array by the same index, and its color from the
                    // matching entry passed to setTextColor.
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = array[0]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext,R.color.colorDarkGray))
                    adapter.projectInfo.priority = "0"
                }
                1->{
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = array[1]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext,R.color.colorWarning))
                    adapter.projectInfo.priority = "1"
                }
                2->{
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = array[2]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).setTextColor(ContextCompat.getColor(adapter.mContext,R.color.colorError))
                    adapter.projectInfo.priority = "2"
                }
            }
        }).also {
            it.show()
            // Priority is compared as it is: null or any value other than "0" or "1" checks row 2.
            when(adapter.projectInfo.priority){
                "0"->{
                    it.setItemChecked(0)
                }
                "1"->{
                    it.setItemChecked(1)
                }
                else->{
                    it.setItemChecked(2)
                }
            }
        }
    }
}
