/*
 * Runs a search screen whose text field shows a clear icon only while it holds text. When the
 * keyboard's search action fires, the query goes to every ProjectListFragment and
 * GroupListFragment child of the fragment in R.id.fragmentTabs, and then the keyboard closes. The
 * right title action returns via onBackPressed. Generic motion events pass through
 * gestureDetectorHolder before the default dispatch is reached.
 */
package com.sysator.cicada.lawcase.list.search

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.lawcase.group.list.GroupListFragment
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_search_by_tab.*

class SearchActivity : BaseActivity() {

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    private val contentViewLayoutId = R.layout.activity_search_by_tab

    override fun getContentViewLayoutId() = contentViewLayoutId

    override fun initView() {
        editSearch.hint = "项目名称/联系人/公司名/分组名"
        singleClick(editSearch) { v ->
            v.openInputMethod()
        }
        iftClear.replaceIcon(0, getString(R.string.icon_clear))
        singleClick(iftClear) {
            editSearch.text.clear()
        }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence leaves the icon's visibility as it was.
                s?.let {
                    if (it.isNotEmpty()) {
                        iftClear.visibility = View.VISIBLE
                    } else {
                        iftClear.visibility = View.GONE
                    }
                }
            }
        })

        // Without this fragment the method returns here, so the search listener, the cancel label
        // and its click handler, and the title bar elevation are never set.
        val tabFragment = supportFragmentManager.findFragmentById(R.id.fragmentTabs) ?: return
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchStr = (v as EditText).text.toString()
                // The child list includes hidden fragments, so every tab's list receives the
                // query, not just the visible one.
                tabFragment
                    .childFragmentManager
                    .fragments
                    .forEach { child ->
                        when (child) {
                            is ProjectListFragment -> child.search(searchStr)
                            is GroupListFragment -> child.search(searchStr)
                        }
                    }
                editSearch.closeInputMethodAndClearFocus()
                // Returning true consumes the search action; any other action returns false so the
                // default editor handling still runs.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        iftActionRight.text = "取消"
        singleClick(iftActionRight) {
            onBackPressed()
        }
        titleBar.elevation = 0F
    }

    // Because of the short circuit, super is called only when the holder returns true; otherwise
    // the event is reported as unhandled without reaching super.
    override fun dispatchGenericMotionEvent(ev: MotionEvent) =
        gestureDetectorHolder.dispatchMotionEvent(ev, iftActionRight) && super.dispatchGenericMotionEvent(
            ev
        )
}
