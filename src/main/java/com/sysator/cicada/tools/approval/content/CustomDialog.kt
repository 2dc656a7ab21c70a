/*
 * Dialog that receives a chosen numbering rule through CallBackItemSelected and writes it into the
 * editName field of the list row held by holder. On dismiss it hides the soft keyboard from that
 * row's view before closing.
 */
package com.sysator.cicada.tools.approval.content

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.autonumber.CallBackItemSelected

class CustomDialog(
        private val defaultNumber: String,
        val holder: CacheViewHolder,
        context: Context,
        themeResId: Int
) : Dialog(context, themeResId), CallBackItemSelected {

    override fun onItemSelected(selectAutoNumber: CaseNumberInfo) {
        // A null or empty content leaves the field unchanged.
        if (!selectAutoNumber.content.isNullOrEmpty()) {
            holder.containerView.findViewById<EditText>(R.id.editName).setText("${selectAutoNumber.content}(规则已选)")
            // Moves the cursor to the end of the text, after the appended marker.
            holder.containerView.findViewById<EditText>(R.id.editName)
                    .setSelection(holder.containerView.findViewById<EditText>(R.id.editName).text.length)
        }
    }

    override fun dismiss() {
        holder.itemView.closeInputMethod()
        super.dismiss()
    }
}
