/*
 * Lets the user type a project name, search for it, and open the chosen project's stage list,
 * showing a network error, an empty result or a blank placeholder in place of the list. Typed text
 * goes to the presenter's onSearch. The presenter calls back into showRefreshProjects, showError
 * and showLoadingView. The RecyclerView is driven by statusWrapper, which wraps the project
 * adapter. Row positions must therefore be mapped back through the wrapper before a project is
 * looked up. Status codes used here are -5 for network error, -2 for no results and -3 for a blank
 * Space placeholder.
 */
package com.sysator.cicada.time.project.search

import android.app.Activity
import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.search.ProjectAdapter
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.time.project.select.SelectContract
import com.sysator.cicada.time.project.select.SelectModule
import com.sysator.cicada.time.project.select.SelectPresenter
import com.sysator.cicada.time.project.stage.StageListActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class ProjectSearchActivity : PresenterActivity<SelectContract.Presenter>(), SelectContract.View {


    companion object {
        private const val EXTRA_SCOPE = "scope"
        private const val EXTRA_SOURCE = "source"
        private const val REQUEST_SELECT = 21
        private const val KEY_CREATE_TASK = "create_task"

        /**
         * Only builds the Intent and does not start anything, so the caller chooses how to launch
         * it. The scope and source values are stored as string extras.
         */
        fun open(context: Context, projectScope: String, projectSource: String, isCreateTask: Boolean): Intent {
            return Intent(context, ProjectSearchActivity::class.java)
                    .putExtra(EXTRA_SCOPE, projectScope)
                    .putExtra(EXTRA_SOURCE, projectSource)
                    .putExtra(KEY_CREATE_TASK, isCreateTask)
        }
    }

    /**
     * Falls back to true when the caller left out the extra. The same value is given to the
     * presenter and to every StageListActivity launch.
     */
    private val isCreateTask: Boolean by lazy {
        intent.getBooleanExtra(KEY_CREATE_TASK, true)
    }

    private val adapter: ProjectAdapter by lazy {
        object : ProjectAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = super.onCreateViewHolder(parent, viewType)
                holder.itemView.setOnClickListener {
                    // This position is counted in the wrapping statusWrapper, not in this adapter,
                    // because the RecyclerView's adapter is the wrapper.
                    val adapterPosition = holder.adapterPosition
                    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                    // Map the position in the status wrapper back to this adapter's position
                    val realPosition = recyclerView.adapter?.let { it1 ->
                        getWrappedPosition(it1, adapter, adapterPosition)
                    }?.takeIf { it in 0 until itemCount }

                    // The takeIf range check turns a position outside 0 until itemCount into null,
                    // so the click does nothing. That includes a holder that has no position yet.
                    realPosition?.let { pos ->
                        get(pos).let {
                            // The stage list opens only from inside the callback given to
                            // checkProjectUpdate. It receives the clicked project's id, name and
                            // scope plus isCreateTask.
                            ProjectDetailInterceptor.checkProjectUpdate(this@ProjectSearchActivity, it.id) {
                                startActivityWithTransition(StageListActivity
                                        .newIntent(this@ProjectSearchActivity, it.id, it.name, it.projectScope , isCreateTask),
                                        1)
                            }
                        }
                    }
                }
                return holder
            }
        }
    }

    /**
     * Holds the three status views this screen switches between. Shown views are picked through
     * showStatusIf, which gives the -2 and -5 views the project adapter as client.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)

            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(findViewById<RecyclerView>(R.id.recyclerView))
                    .apply {
                        this@apply.containerView
                                .findViewById<IconFontTextView>(R.id.iftStatus)
                                .setIcon(0, 70, getString(R.string.icon_network_error))

                        this@apply.containerView
                                .findViewById<TextView>(R.id.txtActionMessage)
                                .text = getString(R.string.network_error)

                        this.containerView.findViewById<Button>(R.id.txtAction).run {
                            text = getString(R.string.retry_loading)
                            // Retry first switches to the blank -3 view and then re-subscribes the
                            // presenter. Because force is false, the blank view replaces the error
                            // only while the list is empty.
                            singleClick {
                                showStatusIf(-3, false)
                                presenter.subscribe()
                            }
                        }
                    })

            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)).apply {
                this@apply.containerView
                        .findViewById<IconFontTextView>(R.id.iftEmpty)
                        .setIcon(0, 70, R.string.icon_no_search_result)

                this@apply.containerView
                        .findViewById<TextView>(R.id.txtEmptyMessage)
                        .text = "没有搜索到相关项目~"

                this@apply.containerView
                        .findViewById<TextView>(R.id.txtEmptyMessage2)
                        .apply {
                            visibility = View.VISIBLE
                            text = "请输入正确的项目名称或前\n往“项目>新建”后再进行操作"
                        }
            })
            // A bare Space, so status -3 shows nothing while a search is running.
            addStatusView(-3, CacheViewHolder(Space(this@ProjectSearchActivity)))
        }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionRight)
                .setOnClickListener {
                    // Returns a cancelled result before leaving, so the caller can tell a
                    // dismissal apart from a selection.
                    setResult(Activity.RESULT_CANCELED)
                    onBackPressed()
                }

        findViewById<IconFontTextView>(R.id.iftClear)
                .setOnClickListener {
                    findViewById<EditText>(R.id.editSearch).setText(null)
                }
        findViewById<EditText>(R.id.editSearch).let { editSearch ->
            editSearch.apply {
                hint = "搜索要上传的项目"
                // Input is capped at 30 characters. Longer pasted text is truncated by the filter
                // rather than rejected.
                filters = arrayOf(InputFilter.LengthFilter(30))
                inputType = InputType.TYPE_CLASS_TEXT

                setOnClickListener {
                    it.openInputMethod()
                }

                // Returns true, consuming the action, only for the search action with non-blank
                // trimmed text. For example, "  " trims to empty and is left to default handling.
                // On a real search the list is cleared and the blank view is forced before results
                // come back.
                setOnEditorActionListener { v, actionId, event ->
                    var result = false
                    val searchKey = v.text.toString().trim()
                    if (EditorInfo.IME_ACTION_SEARCH == actionId && searchKey.isNotEmpty()) {
                        closeInputMethodAndClearFocus(editSearch)
                        presenter.onSearch(searchKey)
                        showStatusIf(-3, true)
                        result = true
                    }
                    result
                }
                addTextChangedListener(object : TextWatcherAdapter() {
                    // The clear icon shows only when the field is focused and non-empty. This
                    // listener covers text edits, and the focus listener below covers focus
                    // changes, because each alters one half of that rule.
                    override fun afterTextChanged(s: Editable) {
                        findViewById<IconFontTextView>(R.id.iftClear).visibility =
                                if (!editSearch.isFocused || s.isEmpty())
                                    View.GONE
                                else
                                    View.VISIBLE
                    }

                })
                setOnFocusChangeListener { v, hasFocus ->
                    findViewById<IconFontTextView>(R.id.iftClear).visibility =
                            if (hasFocus && editSearch.text.isNotEmpty())
                                View.VISIBLE
                            else
                                View.GONE
                }
            }
        }
        // Both pull gestures are off, so results arrive only through an explicit search.
        findViewById<RefreshLayout>(R.id.refreshLayout).setPullRefreshEnable(false)
        findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
        findViewById<RecyclerView>(R.id.recyclerView).let {
            val layout = LinearLayoutManager(this)
            layout.isAutoMeasureEnabled = true
            it.layoutManager = layout
            it.adapter = statusWrapper
        }

    }

    override fun createPresenter(): SelectContract.Presenter {
        return SelectPresenter(this, SelectModule(), isCreateTask = isCreateTask)
    }

    override fun showLoadingView(show: Boolean) {
        // The global loading view is shown only while the refresh layout is neither refreshing nor
        // loading more. If the layout is not found, the null-safe comparison yields false and
        // nothing is shown.
        super.showLoadingView(show && findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore == false &&
                findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == false)
        if (!show)
            findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
    }

    override fun showError(t: Throwable?) {
        // A network failure shows the -5 retry view without forcing it, so existing results stay
        // visible. Any other error, or a null one, goes to the base handling.
        if (t != null && isNetWorkError(t))
            showStatusIf(-5, false)
        else
            super.showError(t)
    }

    override fun showRefreshProjects(projects: ArrayList<ProjectBean>) {
        adapter.refresh(projects, null)
        // Unforced, so the empty-result view appears only when the refreshed list is empty. With
        // three projects the list stays visible.
        showStatusIf(-2, false)
    }

    override fun showFilter(data: List<List<FilterItem>>, selector: Array<String>, headers: Array<String>) {
    }

    /**
     * With force true the adapter is cleared first, then the status is applied unconditionally.
     * With force false, the predicate passed to setCurrentStatusIf is true only when the adapter
     * is empty.
     */
    override fun showStatusIf(status: Int, force: Boolean) {
        if (force)
            adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { force || adapter.isEmpty }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_ocr_search_project
    }

    override fun onResume() {
        super.onResume()
        // The keyboard request is posted to the search field with a 500 ms delay, so it runs after
        // onResume has returned. The view is looked up again inside the runnable.
        findViewById<EditText>(R.id.editSearch).postDelayed({
            findViewById<EditText>(R.id.editSearch)
                    .openInputMethod()
        }, 500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for REQUEST_SELECT is handled. The returned data is passed on when
        // "not_relate" is explicitly false. Otherwise, including when data is null, a fresh Intent
        // with "not_relate" set to true is returned. Both branches then close this screen.
        if (REQUEST_SELECT == requestCode && RESULT_OK == resultCode) {
            if (data != null && !data.getBooleanExtra("not_relate", true)) {
                setResult(RESULT_OK, data)
                onBackPressed()
            } else {
                setResult(RESULT_OK, Intent().putExtra("not_relate", true))
                onBackPressed()
            }
        }
    }
}
