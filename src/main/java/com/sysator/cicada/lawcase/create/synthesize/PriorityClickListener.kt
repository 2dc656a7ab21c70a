/*
 * Opens a single-choice dialog for the project's priority with three levels, normal, urgent and
 * very urgent, each drawn in its own color. Picking a row dismisses the dialog, writes the label
 * and color into the row's txtPriorityValue view and stores the level as the string "0", "1" or
 * "2" in adapter.projectInfo.priority. The current priority is preselected once the dialog is
 * shown.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

class PriorityClickListener(private val holder:CacheViewHolder,
                            private val adapter: CreateSynthesizeAdapter):View.OnClickListener {
    private val priority = arrayOf("普通","紧急","非常紧急")
    override fun onClick(p0: View?) {
        val dialog = ListDialog(adapter.mContext)
        // Colors are matched to rows by index: gray, warning, error.
        dialog.setTextColor(arrayOf(R.color.colorDarkGray, R.color.colorWarning, R.color.colorError))
        dialog.setTitle("设置优先级")
        dialog.setSingleChoiceItems(priority, DialogInterface.OnClickListener { p0, which ->
            p0.dismiss()
            // For example, choosing row 1 shows 紧急 in colorWarning and sets priority to "1"; the
            // row index and the stored string match for each of the three rows.
            when(which){
                0->{
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[0]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorDarkGray))
                    adapter.projectInfo.priority = "0"
                }
                1->{
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[1]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorWarning))
                    adapter.projectInfo.priority = "1"
                }
                2->{
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = priority[2]
                    holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                            .setTextColor(ContextCompat.getColor(adapter.mContext, R.color.colorError))
                    adapter.projectInfo.priority = "2"
                }
            }
        })
        dialog.show()
        // toString() turns a null priority into "null", so null and any value other than "0" or
        // "1" preselect row 2.
        dialog.setItemChecked(when(adapter.projectInfo.priority.toString()){
            "0"->{0}
            "1"->{1}
            else ->{2}
        })
    }

}
