/*
 * Watches the custom-name input of a row and keeps it consistent with the auto-number rule chosen
 * in the row's rvAutoNumber list. On each text change it finds the ChoiceAutoNumberAdapter behind
 * any AbsAdapterWrapper layers. If the typed name no longer matches the selected rule's label, it
 * drops the selection and redraws the list. After every change it also clears the name field's
 * activated state.
 */
package com.sysator.cicada.tools.approval.finance

import android.text.Editable
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberAdapter

class AutoNumberNameWatcher internal constructor(private val holder: CacheViewHolder) : TextWatcherAdapter() {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //当输入自定义名称时监听输入框内容的变化
        val nameString = s?.toString()
        // The expected label is the selected rule's content plus the "(rule selected)" suffix; for
        // content "A01" that is "A01(规则已选)". A null adapter or null content yields "null(规则已选)",
        // because the nullable string is concatenated.
        val autoNumberString = holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.run {
            var adapter = this
            // Each unwrapping step goes one wrapper level inward and stops at the first
            // ChoiceAutoNumberAdapter. Reaching a non-wrapper of another type ends in the
            // exception below.
            while (adapter is AbsAdapterWrapper && adapter !is ChoiceAutoNumberAdapter) {
                adapter = adapter.wrappedAdapter
            }
            val impl = (adapter as? ChoiceAutoNumberAdapter) ?: throw IllegalStateException("there are less than 1 ${ChoiceAutoNumberAdapter::class} instance")
            impl.newSelectAutoNumber?.content
        } + "(规则已选)"
        // Any text other than that exact label, including empty text, counts as a custom name.
        // Typing one therefore discards the chosen rule.
        if (nameString != autoNumberString) {
            // Replacing the selection with an empty CaseNumberInfo comes before the notify block
            // below, so that the redrawn rows see no selected rule.
            holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.run {
                var adapter = this
                while (adapter is AbsAdapterWrapper && adapter !is ChoiceAutoNumberAdapter) {
                    adapter = (adapter as AbsAdapterWrapper<RecyclerView.ViewHolder>).wrappedAdapter
                }
                (adapter as? ChoiceAutoNumberAdapter)?.run {
                    newSelectAutoNumber = CaseNumberInfo()
                } ?: throw IllegalStateException("there are less than 1 ${ChoiceAutoNumberAdapter::class} instance")
            }
            holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.run {
                var adapter = this
                while (adapter is AbsAdapterWrapper && adapter !is ChoiceAutoNumberAdapter) {
                    adapter = (adapter as AbsAdapterWrapper<RecyclerView.ViewHolder>).wrappedAdapter
                }
                (adapter as? ChoiceAutoNumberAdapter)?.run {
                    notifyDataSetChanged()
                } ?: throw IllegalStateException("there are less than 1 ${ChoiceAutoNumberAdapter::class} instance")
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        //输入变化后取消自定义名称输入框的激活状态
        val editName = holder.containerView.findViewById<EditText>(R.id.editName)
        // This runs after every edit, whether or not the selection was reset.
        editName.isActivated = false
    }
}
