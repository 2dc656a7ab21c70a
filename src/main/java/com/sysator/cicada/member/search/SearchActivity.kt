/*
 * Runs a member search by phone number and shows the results in a RecyclerView list. Search text
 * goes to the presenter through onSearchMember, and the presenter answers with showSearchResult,
 * showError or showAddStatus. The member adapter is wrapped by a StatusWrapper, which switches to
 * the registered empty view (key -2) or network-error view (key -5) in place of the list rows.
 * Tapping a row's add button sends that member to the presenter, and a successful add returns it
 * to the caller as the activity result. The lazy properties are first touched in initView, after
 * the content view exists, so the view lookups inside them find inflated views.
 */
package com.sysator.cicada.member.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_search_member.*
import kotlinx.android.synthetic.main.item_project_member_search.view.*

class SearchActivity : PresenterActivity<SearchContract.Presenter>(),
        SearchContract.View {

    companion object {

        /**
         * Only builds the Intent, and the caller must start it; the history list defaults to
         * empty, and createPresenter reads "type" back with a fallback of 0.
         */
        fun open(context: Context, history: ArrayList<MemberBean> = arrayListOf(), type: Int): Intent {
            return Intent(context, SearchActivity::class.java)
                    .putParcelableArrayListExtra("history", history)
                    .putExtra("type", type)
        }

        const val STATUS_NOT_EXIST = -2
        const val STATUS_EXIST = -3

    }

    // Reads the extras written by open and passes them to SearchPresenter.
    override fun createPresenter(): SearchContract.Presenter =
            SearchPresenter(this, SearchModule(),
                    intent.getParcelableArrayListExtra("history"),
                    intent.getIntExtra("type", 0))

    override fun getContentViewLayoutId(): Int {

        return R.layout.activity_search_member

    }

    // Because of the short-circuiting &&, super.dispatchTouchEvent runs only when the gesture
    // holder returns true; the exclusion set is rebuilt on every event, so the clear button is
    // always left out of gesture handling.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // 清除按钮不参与手势处理
        return gestureDetectorHolder
                .apply { excludeViews = hashSetOf<View?>(iftClear) }
                .dispatchMotionEvent(ev, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    val emptyHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
    }

    // Registers emptyHolder under key -2 and the network-error holder under key -5, which are the
    // keys that showSearchResult and showError switch to.
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>()
                .also {
                    it.client = adapter

                    it.addStatusView(-2, emptyHolder)

                    val refreshHolder = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).apply {
                            text = getString(R.string.retry_loading)

                            // Retry switches the status to -3 without clearing the list, then
                            // repeats the search with the field's current text.
                            singleClick {
                                showStatus(-3, false)

                                presenter.onSearchMember(this@SearchActivity.editSearch.text.toString())
                            }
                        }
                    }
                    it.addStatusView(-5, refreshHolder)

                }
    }

    // Sets up the search field, the clear and back buttons, and the list, whose adapter is the
    // status wrapper rather than the member adapter itself.
    override fun initView() {

        editSearch.apply {

            hint = "输入手机号查找其他团队成员"

            // Input is capped at 11 characters.
            filters = arrayOf(InputFilter.LengthFilter(11))

            inputType = InputType.TYPE_CLASS_PHONE

            setOnEditorActionListener { _, actionId, _ ->

                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // 去除输入内容两端的控制字符
                    text.toString().trim { it < ' ' }.let {

                        // Blank input starts no search and keeps the keyboard open, but the action
                        // is still consumed below.
                        if (it.isNotEmpty()) {

                            presenter.onSearchMember(it)

                            closeInputMethodAndClearFocus(editSearch)
                        }
                    }

                    true
                } else {

                    false
                }
            }

            // The clear button is shown only while the field has focus and is non-empty; this
            // watcher and the focus listener below apply the same rule, so typing and focus
            // changes agree.
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {

                    iftClear.visibility = when {

                        isFocused && s.isNotEmpty() -> {

                            View.VISIBLE
                        }

                        else -> View.GONE
                    }

                }
            })

            setOnClickListener {

                openInputMethod()
            }

            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->

                iftClear.visibility = when {
                    hasFocus && editSearch.text.isNotEmpty() -> View.VISIBLE

                    else -> View.GONE
                }
            }

        }

        iftClear.apply {
            // Empties the field and the member list together, then sets the wrapper status to -1
            // and reports row 0 as removed, so the RecyclerView drops the row it showed there.
            setOnClickListener {

                editSearch.setText(null)

                adapter.clear()

                statusWrapper.setCurrentStatus(-1)
                statusWrapper.notifyItemRemoved(0)
            }
        }
        iftActionRight.apply {

            setOnClickListener {

                onBackPressed()
            }

        }

        recyclerView.apply {

            layoutManager = LinearLayoutManager(this@SearchActivity)

            addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(this@SearchActivity, R.drawable.member_list_diviver)!!))

            adapter = statusWrapper
        }
    }

    // A network error switches to the retry view (-5), and the list is cleared only if it is
    // already empty, so existing results stay on screen; any other error, including null, goes to
    // the base handling.
    override fun showError(t: Throwable?) {

        when {
            t != null && t.isNetWorkError() -> {

                showStatus(-5, adapter.isEmpty())
            }

            else -> super.showError(t)
        }

    }

    // The wrapper gets the status together with a check that the member list is empty;
    // clearAdapter empties the list first, so that check then holds.
    fun showStatus(status: Int, clearAdapter: Boolean = false) {

        when {
            clearAdapter -> {

                adapter.clear()
            }

        }

        statusWrapper.setCurrentStatusIf(status) {

            adapter.isEmpty()
        }

    }

    // The list is refreshed first, so the empty check below sees the new data. The state only
    // restyles the shared empty view: for example, STATUS_EXIST with no results shows the bold
    // "already in member list" line and the cancel hint.
    override fun showSearchResult(t: List<MemberBean>, state: Int) {

        adapter.refresh(t, null)

        when(state) {

            STATUS_NOT_EXIST -> {

                // 单个成员查询不存在; 显示“该用户不存在”
                emptyHolder.let {

                    // Text, icon and bold are reset because the STATUS_EXIST branch writes the
                    // same view, and its leftovers would otherwise show.
                    it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).apply {
                        text = null
                        icon = null
                        paint?.isFakeBoldText = false
                        setIcon(0, 70, R.string.icon_no_member)
                    }

                    it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).apply {
                        textSize = 14f
                        text = "该用户不存在"
                    }
                }
            }

            STATUS_EXIST -> {

                emptyHolder.let {

                    it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).apply {
                        text = "该用户已经在成员列表"
                        icon = null
                        textSize = 14f
                        paint?.isFakeBoldText = true
                    }

                    it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).apply {

                        textSize = 12f
                        text = "点击“取消”按钮返回至上一页查找吧！"
                    }
                }
            }

            else -> {
            }
        }

        // Key -2 is the empty view registered in statusWrapper, offered only when this result list
        // is empty.
        statusWrapper.setCurrentStatusIf(-2) {

            t.isEmpty()
        }
    }

     val adapter: AutoRefreshAdapter<CacheViewHolder, MemberBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, MemberBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {

                return CacheViewHolder(layoutInflater.inflate(R.layout.item_project_member_search, parent, false)).apply {
                    containerView.txtName.paint?.isFakeBoldText = true
                    containerView.txtAdd.setOnClickListener {

                        // The click handler is set once per holder and reads adapterPosition at
                        // click time, so recycled holders act on their current row. The wrapper
                        // position is mapped into the member adapter, and any index outside 0
                        // until itemCount becomes null, so the click is ignored; for example, with
                        // 3 members, an index of 3 does nothing.
                        val position = this@SearchActivity.recyclerView.adapter!!.getWrappedPosition(this@SearchActivity.adapter, adapterPosition)
                                .takeIf {
                                    (0 until this@SearchActivity.adapter.itemCount).contains(it)
                                }
                        when {
                            position != null -> {

                                this@SearchActivity.adapter[position]?.apply {

                                    presenter.onAddClicked(this)
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Fills the avatar, name and phone of the member at this position.
             */
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {

                this[position].apply {

                    loadAvatar(holder.containerView.iftAvatar, this)

                    holder.containerView.txtName.text = this.username

                    holder.containerView.txtPhone.text = this.phone

                }
            }
        }
    }

    // Only a successful add returns the member as the RESULT_OK extra "member" and closes the
    // screen; a failed add does nothing here.
    override fun showAddStatus(memberBean: MemberBean, success: Boolean) {

        when {
            success -> {

                setResult(RESULT_OK, Intent().putExtra("member", memberBean))

                onBackPressed()
            }

        }
    }
}
