/*
 * Creates the footer holder whose EditText is where keywords for the search conditions are typed.
 * Backspace in an empty field removes the last condition. A text watcher caps the label count and
 * word length, asks for suggestions while the user types, and turns a trailing space into a label.
 * The search action adds any pending text as a label and runs the search.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.text.Editable
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils

internal class FooterHolderFactory(private val activity: SearchActivity) : () -> CacheViewHolder {
    override fun invoke(): CacheViewHolder {
        val footerView = activity.layoutInflater.inflate(
            R.layout.footer_legal_search_condition,
            activity.findViewById<RecyclerView>(R.id.recyclerViewCondition),
            false
        )
        val holder = CacheViewHolder(footerView)
        val et = holder.itemView as EditText
        et.singleClick {
            it.openInputMethod()
        }
        et.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Acting only on ACTION_DOWN stops one press from removing two conditions, because
                // the listener also receives the matching ACTION_UP.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if ((v as EditText).text.isEmpty() && activity.conditionAdapter.isNotEmpty()) {
                        activity.conditionAdapter.removeAt(activity.conditionAdapter.itemCount - 1)
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }
        et.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Once 30 or more keyword labels exist, any typed text is discarded at once.
                if (activity.conditionAdapter.count { it.first == "TypeKey" } >= 30) {
                    s.clear()
                    return
                }
                // The keyword is stored trimmed before the checks below, so a blank field asks for
                // suggestions with a blank keyword.
                activity.keyword = et.text.toString().trim()
                if (s.isBlank()) {
                    activity.presenter.onLoadAssoWord(activity.keyword)
                    return
                }
                // Text is limited to 30 characters unless the 31st is a space that ends the word.
                // For example, 31 letters are cut back to 30, while 30 letters plus a space fall
                // through and become a label. Deleting here runs this watcher again with the
                // shorter text.
                if (
                    s.length > 31
                    || (s.length == 31 && s[30] != ' ')
                ) {
                    s.delete(30, s.length)
                    return
                }
                //还是编辑状态
                if (s[s.length - 1] != ' ') {
                    activity.presenter.onLoadAssoWord(activity.keyword)
                    return
                }
                // A trailing space ends the word, and because the keyword was trimmed the space is
                // not part of the label.
                activity.addKeywordLabel(activity.keyword, et)
            }
        })
        et.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val keyword = et.text.toString().trim()
                    if (!keyword.isBlank()) {
                        activity.addKeywordLabel(keyword, et)
                    }
                    // Returning false when there are no conditions leaves the action unconsumed,
                    // so the default editor handling still runs.
                    return@setOnEditorActionListener if (activity.conditionAdapter.isEmpty()) {
                        ToastUtils.showToast("请输入关键词")
                        false
                    } else {
                        val data = activity.conditionAdapter.map {
                            Triple(it.first, it.third, it.forth)
                        }
                        activity.presenter.onSearch(ArrayList(data))
                        et.closeInputMethodAndClearFocus()
                        true
                    }
                }
                else -> return@setOnEditorActionListener false
            }
        }
        return holder
    }

}
