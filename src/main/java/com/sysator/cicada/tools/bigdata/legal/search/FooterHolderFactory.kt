/*
 * Builds the footer holder whose EditText is the keyword input at the end of the condition list.
 * Typed text becomes a TypeKey Quadrant, labelled with getSearchType().second and carrying
 * getSearchType().first, when a trailing space is typed or when the IME search action fires. The
 * search action then also runs presenter.onSearch over every condition and closes the keyboard.
 * Backspace in an empty field removes the last condition.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.utils.ToastUtils
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class FooterHolderFactory(private val activity: SearchActivity) : Lambda<CacheViewHolder?>(0), Function0<CacheViewHolder?> {
    override fun invoke(): CacheViewHolder {
        return CacheViewHolder(activity.layoutInflater.inflate(R.layout.footer_legal_search_condition, activity.findViewById<RecyclerView>(R.id.recyclerViewCondition), false)).apply {
            val editText = itemView as EditText
            editText.singleClick {
                it.openInputMethod()
            }
            // Only a backspace key-down on an empty field, with conditions present, is consumed,
            // so each press removes one condition, newest first.
            editText.setOnKeyListener { v, keyCode, event ->
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    false
                } else if (event.action != KeyEvent.ACTION_DOWN) {
                    false
                } else if ((v as EditText).length() != 0) {
                    false
                } else if (activity.conditionAdapter.isEmpty()) {
                    false
                } else {
                    activity.conditionAdapter.removeAt(activity.conditionAdapter.itemCount - 1)
                    true
                }
            }
            editText.addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(editable: Editable) {
                    val searchKeyCount = activity.conditionAdapter.count {
                        it.first == "TypeKey"
                    }
                    // At 30 keyword conditions any further input is wiped, which caps keywords at
                    // 30.
                    if (searchKeyCount >= 30) {
                        editable.clear()
                    } else if (editable.isBlank()) {
                    } else if (editable.length > 31 || editable.length == 31 && editable[30] != ' ') {
                        editable.delete(30, editable.length)
                    } else if (editable[editable.length - 1] == ' ') {
                        val key = editText.text.toString().trim()
                        val quadrant = Quadrant("TypeKey", activity.presenter.getSearchType().second + ":" + key, activity.presenter.getSearchType().first, key)
                        // Removing any equal item before adding moves a repeated keyword to the
                        // end instead of listing it twice.
                        activity.conditionAdapter.remove(quadrant)
                        activity.conditionAdapter.add(quadrant)
                        // Clearing runs this watcher again with blank text, which does nothing.
                        editText.text = null
                    }
                }
            })
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    false
                } else {
                    val key = editText.text.toString().trim()
                    if (key.isNotBlank()) {
                        val quadrant = Quadrant("TypeKey", activity.presenter.getSearchType().second + ":" + key, activity.presenter.getSearchType().first, key.trim())
                        activity.conditionAdapter.remove(quadrant)
                        activity.conditionAdapter.add(quadrant)
                    }
                    // If the list is still empty after the add, a prompt toast shows and false is
                    // returned, so no search runs.
                    if (activity.conditionAdapter.isEmpty()) {
                        ToastUtils.showToast("请输入关键词")
                        return@setOnEditorActionListener false
                    }
                    activity.presenter.onSearch(ArrayList(activity.conditionAdapter.map {
                        Triple(it.first, it.third, it.forth)
                    }))
                    editText.text = null
                    editText.closeInputMethodAndClearFocus()
                    true
                }
            }
        }
    }
}
