/*
 * Lets the user search projects and link the chosen ones to a group passed in through the
 * launching intent. The keyboard search action, the retry button, pull-to-refresh and load-more
 * all call the presenter's requestSearchProject with the group id and the page held in
 * currentPage. Results come back through responseSearchProject, which either replaces or appends
 * the adapter's list. The relation button sends selectedProject to the presenter, and only a true
 * responseRelationProjectToGroup returns those ids to the caller and closes the screen.
 * Network-error, empty and blank views live in a StatusWrapper around the adapter and are switched
 * by showStatus.
 */
package com.sysator.cicada.lawcase.group.relation.search

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.TitleAndMessageSingleButtonDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_search_project_to_relation.*

/**
 * 向分组中关联项目
 */
class SearchProjectToRelationActivity : PresenterActivity<ISearchProjectToRelationPresenter>(),
    ISearchProjectToRelationView {

    private val contentViewLayoutId = R.layout.activity_search_project_to_relation

    // Stays null if the launching intent carried no GROUP_BEAN extra. Every search and relation
    // call is guarded by groupBean?.let and bean.id?.let, so with no group or no id those actions
    // silently do nothing.
    private var groupBean: GroupBean? = null

    // Lazy, so the adapter is built on first use, after the activity exists. The adapter receives
    // the activity itself.
    private val adapter: SearchProjectToRelationAdapter by lazy {
        SearchProjectToRelationAdapter(this)
    }

    // Internal, so other code in the same module can reach it. This file only clears it, checks
    // its size and passes it on to the presenter and the result intent.
    internal val selectedProject: ArrayList<String> = ArrayList<String>()

    // Page number for the next request. A new search, a retry or a refresh resets it to 1, and
    // each load-more adds 1. For example, a search followed by two load-mores requests page 3.
    private var currentPage: Int = 1

    companion object {
        private const val GROUP_BEAN = "GROUP_BEAN"
        /**
         * Builds the launch intent. The group travels as a Parcelable under GROUP_BEAN, the same
         * key initView reads back.
         */
        fun getInstance(context: Context, groupBean: GroupBean): Intent {
            return Intent(context, SearchProjectToRelationActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putParcelable(GROUP_BEAN, groupBean)
                putExtras(bundle)
            }
        }
    }

    override fun createPresenter(): ISearchProjectToRelationPresenter {
        return SearchProjectToRelationPresenter(this, SearchProjectToRelationModule())
    }

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }



    override fun initView() {
        // Reads the group first, because the listeners and labels set up below all depend on it.
        intent.extras?.let {
            groupBean = it.getParcelable(GROUP_BEAN)
        }
        iftActionRight.singleClick {
            finish()
        }
        //重置选中的项目
        selectedProject.clear()
        editSearch.hint = "项目名称/联系人/公司名"
        editSearch.singleClick { }

        // Only the IME search action triggers a query, always from page 1. Returning true consumes
        // that action; any other action returns false and keeps its default handling.
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val name = (v as EditText).text.toString()
                groupBean?.let {bean ->
                    bean.id?.let {
                        currentPage = 1
                        presenter.requestSearchProject(name, it, currentPage)
                    }
                }
                // Hides the keyboard and drops focus once the query has been sent.
                editSearch.closeInputMethodAndClearFocus()
                true
            } else {
                false
            }
        }

        iftClear.apply {
            replaceIcon(0, getString(R.string.icon_clear))
            singleClick {
                editSearch.text.clear()
            }
        }

        //根据输入内容显示或隐藏清除按钮
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows the clear icon while the text is non-empty and hides it (GONE) when the text
            // is empty, for example after the clear icon empties the field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.isNotEmpty()) {
                        iftClear.visibility = View.VISIBLE//相当于调用setVisibility(View.VISIBLE)
                    } else {
                        iftClear.visibility = View.GONE//相当于调用setVisibility(View.GONE)
                    }
                }
            }
        })

        // The counter starts at 0; setSelectedChanged refreshes it later.
        tv_selected.text = "已选择：0"
        groupBean?.let {
            tv_relation_to.text = "关联至：${it.name}"
        }
        btn_relation.singleClick {
            // With nothing selected, a one-button notice dialog opens and the presenter is not
            // called.
            if (selectedProject.size == 0) {
                TitleAndMessageSingleButtonDialog.newInstance("提示", "您还没有选择关联的项目,无法进行关联", "确定")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show(supportFragmentManager, null)
            } else {
                groupBean?.let { bean ->
                    bean.id?.let {
                        // The result only arrives later through responseRelationProjectToGroup.
                        presenter.requestRelationProjectToGroup(it,selectedProject)
                    }
                }
            }
        }

        initRecyclerAdapter()

    }

    private fun initRecyclerAdapter(){
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@SearchProjectToRelationActivity)
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
            // The real adapter becomes the StatusWrapper's client, and the status views are
            // registered under keys: -5 for network error, -2 for empty, -3 for a blank Space.
            // Setting -3 first keeps the list blank until the first search returns.
            adapter = StatusWrapper<CacheViewHolder>().apply {
                setClient(this@SearchProjectToRelationActivity.adapter)
                //无网络状态的viewHolder
                GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                        0,
                        70,
                        getString(R.string.icon_network_error)
                    )
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                        getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).text =
                        getString(R.string.retry_loading)

                    // The retry button repeats the search from page 1, using whatever text is
                    // currently in the search box.
                    containerView.findViewById<Button>(R.id.txtAction)
                        .singleClick {
                            groupBean?.let { bean ->
                                bean.id?.let {
                                    currentPage = 1
                                    presenter.requestSearchProject(editSearch.text.toString(), it, currentPage)
                                }
                            }
                        }
                    addStatusView(-5, this)
                }

                //空数据的viewHolder
                GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0,
                        70,
                        getString(R.string.icon_no_project)
                    )
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text =
                        "暂无相关项目"
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage2).text = "请输入正确的项目名称或前往\n”项目>新建”后再进行操作"
                    addStatusView(-2, this)
                }

                val viewHolder = CacheViewHolder(Space(this@SearchProjectToRelationActivity))
                addStatusView(-3, viewHolder)
                setCurrentStatus(-3)
            }
        }

        // Pull-to-refresh restarts at page 1 with the current text. Loading more moves currentPage
        // forward by one before requesting it.
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                groupBean?.let {bean ->
                    bean.id?.let {
                        currentPage = 1
                        presenter.requestSearchProject(editSearch.text.toString(), it, currentPage)
                    }
                }
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {

                groupBean?.let {bean ->
                    bean.id?.let {
                        currentPage += 1
                        presenter.requestSearchProject(editSearch.text.toString(), it, currentPage)
                    }
                }
            }
        })

    }

    // isMoreRequest decides the mode: a load-more appends, while anything else replaces the list.
    // notifyDataSetChanged then redraws in both cases.
    override fun responseSearchProject(projects: List<ProjectBean>, isMoreRequest: Boolean) {
        if (isMoreRequest) {
            adapter.addAll(projects)
        } else {
            adapter.refresh(projects, null)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 关联项目的返回值
     */
    override fun responseRelationProjectToGroup(isRelation: Boolean) {
        //关联成功后才进行跳转操作
        if (isRelation){
            gotoPreActivity()
        }
    }

    // Puts the selected ids under "SELECT_PROJECT_ID" into this activity's own launch intent and
    // returns that intent with RESULT_OK. The caller must read that same key.
    private fun gotoPreActivity(){
        val bundle = Bundle()
        bundle.putStringArrayList("SELECT_PROJECT_ID", selectedProject)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }



    // A network error forces status -5 even when rows are already shown. Other errors, and a null
    // throwable, go to the base handling.
    override fun showError(t: Throwable?) {
        if (t?.let { isNetWorkError(it) } == true) {
            showStatus(-5, true)
        } else {
            super.showError(t)
        }
    }

    // The base loading view appears only when neither a pull-to-refresh nor a load-more is
    // running, so a pull gesture does not also show the full-screen loader. When loading ends,
    // onLoadFinished stops whichever pull indicator is active.
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(
            show
                    && refreshLayout != null && !refreshLayout.isLoadingMore
                    && refreshLayout != null && !refreshLayout.isRefreshing
        )
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    override fun showStatus(status: Int, force: Boolean) {

        // Walks down the chain of AbsAdapterWrapper layers until it reaches a StatusWrapper. If
        // the chain ends without one, this throws. If the RecyclerView has no adapter,
        // statusWrapper is null and nothing changes.
        val statusWrapper: StatusWrapper<*>? = recyclerView.adapter?.let {
            var adapter = it

            while (adapter is AbsAdapterWrapper<*>) {
                if (adapter is StatusWrapper<*>) {
                    break
                }
                adapter = adapter.getWrappedAdapter()
            }
            adapter as? StatusWrapper<*>
                ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
        }

        // The lambda decides whether the switch happens. It returns true when force is set or when
        // the inner AutoRefreshAdapter, found by the same kind of walk, is empty. For example,
        // with force false and three rows loaded, isEmpty() is false, so the lambda returns false
        // and the rows stay visible.
        statusWrapper?.setCurrentStatusIf(status, { hasMessage ->
            // 强制显示或没有数据时才切换状态
            if (!force && recyclerView.adapter?.let {
                    var adapter = it
                    while (adapter is AbsAdapterWrapper<*>) {
                        if (adapter is AutoRefreshAdapter<*, *>) {
                            break
                        }
                        adapter = (adapter as AbsAdapterWrapper<*>).getWrappedAdapter()
                    }

                    val autoRefreshAdapter = adapter as? AutoRefreshAdapter<*, *>
                        ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")

                    autoRefreshAdapter.isEmpty()
                } != true
            ) {
                false
            } else {
                true
            }
        })
    }

    // Recounts by walking every adapter item and counting those whose isSelected flag is set, then
    // rewrites the label. It reads the adapter's items and never reads selectedProject.
    fun setSelectedChanged(){

       var count = 0
       adapter.forEach {
           if (it.isSelected){
               count+=1
           }
       }

        tv_selected.text = "已选择：$count"
    }
}
