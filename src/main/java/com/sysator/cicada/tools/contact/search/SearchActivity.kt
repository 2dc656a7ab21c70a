/*
 * Runs a contact search screen: the trimmed query from the search box goes to a contact list
 * presenter, and the matches come back through showContactList into a list adapter. That adapter
 * sits inside a status wrapper, which can swap the list for a blank placeholder (-3) while a
 * search runs, an empty-result view (-2) or a network-error view with a retry button (-5). Tapping
 * a row opens contact details. If that screen reports a deletion, the row is removed and the
 * result is passed on to this activity's caller. The wrapper looks up the RecyclerView, so it must
 * first be touched after the content view is set, which happens in initView.
 */
package com.sysator.cicada.tools.contact.search

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.ContactGroup
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.contact.details.ContactDetailsActivity
import com.sysator.cicada.tools.contact.list.ContactListContract
import com.sysator.cicada.tools.contact.list.ContactListModule
import com.sysator.cicada.tools.contact.list.ContactListPresenter
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 联系人搜索
 */
class SearchActivity : PresenterActivity<ContactListContract.Presenter>(), ContactListContract.View {
    companion object {
        /**
         * Request code used when opening the details screen for a tapped row.
         */
        const val REQUEST_DETAIL = 1
    }

    //搜索结果列表Adapter
    val adapter: AutoRefreshAdapter<CacheViewHolder, ContactBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, ContactBean>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val bean = get(position)
                val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                loadAvatar(iftAvatar, bean.toMember())
                holder.containerView.findViewById<TextView>(R.id.txtName).text = bean.name
                holder.containerView.findViewById<TextView>(R.id.txtPhone).apply {
                    // Falls back to the spare number when the main phone is empty, e.g. phone ""
                    // and sparePhone "123" shows "123".
                    text = bean.phone.ifEmpty { bean.sparePhone }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val itemView = layoutInflater.inflate(R.layout.item_contact_list, parent, false)
                val holder = CacheViewHolder(itemView)
                // Bold is applied once per created holder rather than on every bind.
                holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                holder.itemView.setOnClickListener {
                    // The position is read at click time, so it stays correct after rows have been
                    // removed.
                    val intent = ContactDetailsActivity.open(this@SearchActivity, get(holder.adapterPosition))
                    startActivityWithTransition(intent, REQUEST_DETAIL)
                }
                return holder
            }
        }
    }

    /**
     * Creating the wrapper also forces creation of the adapter through setClient, and registers
     * its three status views.
     */
    val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            // 网络错误状态显示
            GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
                .apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                    // Retry re-runs the search with whatever is in the box now, and does nothing
                    // when the box is blank.
                    containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        val text = this@SearchActivity.findViewById<EditText>(R.id.editSearch).text
                        val s = text.toString().trim()
                        if (s.isEmpty()) return@singleClick
                        presenter.onSearch(s)
                    }
                    // Status key -5 is the one showError switches to for network failures.
                    addStatusView(-5, this)
                }
            // 空状态显示
            GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
                .apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_search_result)
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无搜索结果"
                    // Status key -2 is the one showContactList switches to when no contacts match.
                    addStatusView(-2, this)
                }
            // 搜索时显示空白占位
            addStatusView(-3, CacheViewHolder(Space(this@SearchActivity)))
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_contact_search
    }

    override fun initView() {
        //配置EditText
        findViewById<EditText>(R.id.editSearch).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            // Caps input at 30 characters.
            filters = arrayOf(InputFilter.LengthFilter(30))
            hint = "联系人姓名/电话"
            //延迟弹出键盘
            postDelayed({ openInputMethod(this, true) }, 250L)
            setOnClickListener { openInputMethod(it) }
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // The clear icon shows only when the field is focused and non-empty. The focus
                    // listener below covers focus changes, since this watcher fires only on edits.
                    this@SearchActivity.findViewById<IconFontTextView>(R.id.iftClear).visibility =
                        if (!isFocused || s.isEmpty()) View.GONE else View.VISIBLE
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                this@SearchActivity.findViewById<IconFontTextView>(R.id.iftClear).visibility =
                    if (hasFocus && !text.isEmpty()) View.VISIBLE else View.GONE
            }
            setOnEditorActionListener { v, actionId, _ ->
                var consumed = false
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val s = v.text.toString().trim()
                    // A blank query returns false, so the search action is left unconsumed and no
                    // search is sent.
                    if (s.isEmpty()) return@setOnEditorActionListener false
                    presenter.onSearch(s)
                    // The placeholder replaces the list only when there are no results yet, so
                    // earlier results stay visible during a new search.
                    statusWrapper.setCurrentStatusIf(-3) { adapter.isEmpty() }
                    // 收起键盘
                    val editSearch = this@SearchActivity.findViewById<EditText>(R.id.editSearch)
                    // Clearing focus also hides the clear icon through the focus listener.
                    closeInputMethodAndClearFocus(editSearch)
                    consumed = true
                }
                consumed
            }
        }
        //配置清除按钮
        findViewById<IconFontTextView>(R.id.iftClear).setOnClickListener {
            val editSearch = findViewById<EditText>(R.id.editSearch)
            // Emptying the text fires the text watcher, which hides the clear icon.
            editSearch.text = null
        }
        //配置返回按钮
        findViewById<IconFontTextView>(R.id.iftActionRight).setOnClickListener {
            onBackPressed()
        }
        // 配置RecyclerView
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            // The non-null assertion throws if the divider drawable cannot be loaded.
            addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(this@SearchActivity, R.drawable.contact_item_divier)!!))
            adapter = statusWrapper
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying data with action "DELETE" are handled; the request code is not
        // checked.
        if (resultCode == Activity.RESULT_OK && data != null && data.action == "DELETE") {
            adapter.remove(data.getParcelableExtra("contact"))
            // Passes the deletion back so the screen that opened the search can update too.
            setResult(Activity.RESULT_OK, data)
        }
    }

    override fun showError(t: Throwable?) {
        // A network error shows the error view only when there are no results. Every other error
        // goes to the base handling.
        if (t != null && t.isNetWorkError) {
            statusWrapper.setCurrentStatusIf(-5) { adapter.isEmpty() }
        } else super.showError(t)
    }

    /**
     * Group titles are not shown on the search screen.
     */
    override fun showTitles(data: List<ContactGroup>) {
    }

    override fun showContactList(list: List<ContactBean>) {
        // Replaces the whole result list, then shows the empty view if nothing matched.
        adapter.refresh(list, null)
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
    }

    override fun createPresenter(): ContactListContract.Presenter {
        // The presenter is built with this view and a new module on every call.
        return ContactListPresenter(this, ContactListModule(), true)
    }
}
