/*
 * Handlers for the project form. One pads an amount field when it loses focus. Two open
 * single-choice dialogs that write the chosen value into the fragment's projectInfo and the row's
 * value text. Each dialog checks the stored value after it is shown, so reopening it marks the
 * current choice.
 */
package com.sysator.cicada.project.perfect

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.theme.ListDialog

/** On focus loss the amount is padded to two decimals: "12" gives "12.00", "12.5" gives "12.50". */
class SubjectMatterFocusListener(private val edit: EditText) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val s = edit.text?.toString() ?: return
        // Only a blur with some text goes on; a focused or empty field is left as it is.
        if (hasFocus || s.isEmpty()) return
        edit.setText(when (s.indexOf('.')) {
            -1 -> "$s.00"
            // A trailing dot gets two zeros: "12." becomes "12.00".
            s.length - 1 -> "${s}00"
            // Two or more decimal digits fall to else and stay as typed; only the first dot is
            // looked at.
            s.length - 2 -> "${s}0"
            else -> s
        })
    }
}

/** Picks the visible range: item 0 stores "2" (project members), item 1 stores "1" (team). */
class PermissionClick(private val holder: CacheViewHolder, private val adapter: PerfectProjectFragmentAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        val items = arrayOf("项目成员可见", "团队成员可见")
        // Item 1 is checked for any range other than "2", including null.
        ListDialog(adapter.mContext).setTitle("选择可见范围").setSingleChoiceItems(items) { dialog, which ->
            dialog.dismiss()
            adapter.fragment.projectInfo.visibleRange = if (which == 0) "2" else "1"
            holder.containerView.findViewById<TextView>(R.id.txtPermissionValue).text = items[which]
        }.show().setItemChecked(if (adapter.fragment.projectInfo.visibleRange == "2") 0 else 1)
    }
}

/** Picks the priority, stored as the chosen index "0" to "2". */
class PriorityClick(private val holder: CacheViewHolder, private val adapter: PerfectProjectFragmentAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        val items = arrayOf("普通", "紧急", "非常紧急")
        // A null or non-numeric priority checks index 2.
        ListDialog(adapter.mContext).setTitle("设置优先级").setSingleChoiceItems(items) { dialog, which ->
            dialog.dismiss()
            adapter.fragment.projectInfo.priority = which.toString()
            holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).text = items[which]
        }.show().setItemChecked(adapter.fragment.projectInfo.priority?.toIntOrNull() ?: 2)
    }
}
