/*
 * Shows a dialog that lists the user's projects, lets them narrow the list with a search key, and
 * hands the tapped project to resultListener before closing. Text typed into etSearch (debounced
 * by 1000 ms) or an IME search action goes through handleSearchEvent and requestRefresh to
 * loadProject. loadProject fetches the projects, turns each ProjectBean into a ProjectRecordBean
 * and passes the list to refreshData. refreshData refills the adapter, which binds rows against
 * selectProjectId so the project given to newInstance shows as checked. statusWrapper wraps the
 * adapter and switches between the rows and its empty, loading and hidden views as requests start
 * and end.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.jakewharton.rxbinding2.widget.RxTextView
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.setClick
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Build it with newInstance so the selected id and filter flag reach arguments, and set
 * resultListener before showing, since a tap calls it and then dismisses.
 */
class SelectProjectToFinanceDialog : PresenterDialogFragment() {

    /**
     * Read from arguments in initView; a null id leaves every row unchecked.
     */
    private var selectProjectId: String? = null
    /**
     * Copy of the last list given to refreshData; each call clears it first, so a null list leaves
     * it empty while the adapter keeps its rows.
     */
    private var cacheProjectBean: ArrayList<ProjectRecordBean> = arrayListOf()
    /**
     * Called with the tapped row's bean right before the dialog dismisses; when it is null, a tap
     * only dismisses.
     */
    var resultListener: ((ProjectRecordBean) -> Unit)? = null

    private val disposeOn = CompositeDisposable()
    private var loadDisposable: Disposable? = null

    /**
     * Defaults to true when the dialog has no arguments, and is sent as filterPreCreate on every
     * load.
     */
    private val filterApprovalData by lazy {
        this.arguments?.getBoolean(FILTER_APPROVAL_DATA) ?: true
    }

    private val projectListAdapter = object : AutoRefreshAdapter<CacheViewHolder, ProjectRecordBean>() {
        // Item ids come from the project id, so every projectId must parse as a Long or toLong
        // throws.
        override fun getItemId(position: Int): Long {
            return get(position).projectId.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val entry = CacheViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_project_coop_select_single, parent, false)
            )
            return entry
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val bean = get(holder.adapterPosition)
            holder.containerView.findViewById<ImageView>(R.id.icon).setImageResource(bean.projectIcon)
            holder.containerView.findViewById<ExpandTextView>(R.id.tvName).setCurrentText(bean.projectName)
            // Joins type and serial, e.g. type "A" with sn "01" gives "A/01", and an empty or null
            // sn gives just "A"; rows built by loadProject always have an empty sn.
            holder.containerView.findViewById<TextView>(R.id.tvType).text =
                "${bean.projectTypeName}${if (bean.projectSn.isNullOrEmpty()) "" else "/" + bean.projectSn}"
            // Both branches set the check box and both activated flags because holders are reused;
            // leaving one out would keep a stale check on a recycled row.
            if (bean.projectId == selectProjectId) {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility = View.VISIBLE
                holder.itemView.isActivated = true
                holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).isActivated = true
            } else {
                holder.itemView.isActivated = false
                holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).isActivated = false
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility = View.INVISIBLE
            }
            // The position is read again at tap time, so the listener returns the bean now at this
            // holder rather than the one bound earlier.
            holder.itemView.singleClick {
                val bean = get(holder.adapterPosition)
                resultListener?.invoke(bean)
                dismiss()
            }
            // The name view gets the same select-and-dismiss handler as the whole row.
            holder.containerView.findViewById<ExpandTextView>(R.id.tvName).setClick {
                val bean = get(holder.adapterPosition)
                resultListener?.invoke(bean)
                dismiss()
            }
        }

        // These overrides only call super and make each method public on the anonymous adapter.
        public override fun indexOf(element: ProjectRecordBean): Int {
            return super.indexOf(element)
        }

        public override fun lastIndexOf(element: ProjectRecordBean): Int {
            return super.lastIndexOf(element)
        }

        public override fun contains(element: ProjectRecordBean): Boolean {
            return super.contains(element)
        }

        public override fun remove(element: ProjectRecordBean): Boolean {
            return super.remove(element)
        }

        public override fun removeAt(index: Int): ProjectRecordBean {
            return super.removeAt(index)
        }
    }

    // Status views: -2 empty, -3 loading, -6 hidden
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        // Built on first use, which needs the view, so the first access must come after the view
        // exists; initView triggers it by setting the RecyclerView adapter.
        val statusWrapper = StatusWrapper<CacheViewHolder>()
        statusWrapper.client = projectListAdapter

        val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.rvProject))
        emptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
            0, 72, R.string.icon_no_data
        )
        emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).setText("暂无可关联的项目哦")
        statusWrapper.addStatusView(-2, emptyHolder)
        statusWrapper.addStatusView(-3, GlobeStatusViewHolder.globalLoadingHolder(requireView().findViewById(R.id.rvProject)))
        statusWrapper.addStatusView(-6, CacheViewHolder(Space(requireContext())))
        // Starts hidden so neither the empty view nor the loading view shows before the first
        // request.
        statusWrapper.setCurrentStatus(-6)
        statusWrapper
    }

    override fun getLayoutId() = R.layout.dialog_select_project_to_finance
    override fun getWindowToken(): EditText = requireView().findViewById<EditText>(R.id.etSearch)

    override fun initView() {

        selectProjectId = this.arguments?.getString(SELECTED_PROJECT_ID)

        requireView().findViewById<TextView>(R.id.tvTitle)
            .setText(getString(R.string.layout_header_ocr_upload_linking_project_select))
        // Closes with dismissAllowingStateLoss, while row taps call dismiss().
        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvProject).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = statusWrapper
        }

        // RxBinding emits the current text on subscribe, so after the 1000 ms debounce the list
        // loads once with whatever the field holds; later edits load only after typing pauses for
        // a second.
        val disposable = RxTextView.afterTextChangeEvents(requireView().findViewById<EditText>(R.id.etSearch))
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                val key = event.editable()?.toString() ?: ""
                handleSearchEvent(key)
            }, {
                it.printStackTrace()
            })
        // Kept in compositeDisposable, which onDestroyView clears.
        compositeDisposable.add(disposable)
        // An IME search starts a load at once; the debounced stream may load the same key again
        // later, and loadProject then drops the older request.
        requireView().findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            var key = ""
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                key = v.text?.toString() ?: ""
            } else {
                // Other actions return false so the EditText handles them as usual.
                return@setOnEditorActionListener false
            }
            handleSearchEvent(key)
            return@setOnEditorActionListener true
        }

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).apply {
            // Pull gestures are off, so loading happens only through the search field.
            setPullLoadEnable(false)
            setPullRefreshEnable(false)
        }
    }

    private fun handleSearchEvent(event: String) {
        requestRefresh(event)
    }

    /**
     * Only switches to the loading view; when loading ends, refreshData or showError picks the
     * next status.
     */
    override fun showLoadingView(show: Boolean) {
        if (show) {
            statusWrapper.setCurrentStatus(-3)
        }
    }

    override fun showError(error: Throwable?) {
        super.showError(error)
        // Falls back to the empty view only when the adapter has no rows, so a failed search
        // leaves earlier results on screen.
        statusWrapper.setCurrentStatusIf(-2) { projectListAdapter.isEmpty() }
    }

    private fun requestRefresh(key: String) {
        loadProject(key)
    }

    override fun onDestroyView() {
        disposeOn.dispose()
        // Uses clear rather than dispose so the same CompositeDisposable can take new
        // subscriptions if the view is created again; onDestroy disposes it for good.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    companion object {

        private const val SELECTED_PROJECT_ID: String = "select_project_id"
        private const val FILTER_APPROVAL_DATA: String = "filter_approval_data"

        /**
         * The default of true for filterApprovalData matches the fallback used when arguments are
         * missing.
         */
        fun newInstance(projectId: String?, filterApprovalData: Boolean = true): SelectProjectToFinanceDialog {
            val bundle = Bundle()
            val dialog = SelectProjectToFinanceDialog()
            bundle.putString(SELECTED_PROJECT_ID, projectId)
            bundle.putBoolean(FILTER_APPROVAL_DATA, filterApprovalData)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Lazy, so it exists when initView first adds to it even though it is declared further down.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    /**
     * A null list clears the cache but leaves the adapter and status unchanged; a non-null list
     * replaces the adapter's rows and shows the empty view when it has none.
     */
    fun refreshData(projects: ArrayList<ProjectRecordBean>?) {
        cacheProjectBean.apply {
            clear()
            projects?.let {
                addAll(it)
            }
        }
        projectListAdapter.apply {
            projects?.let {
                refresh(it, null)
                statusWrapper.setCurrentStatusIf(-2) { isEmpty() }
            }
        }
    }

    private fun loadProject(key: String) {
        loadDisposable?.let { compositeDisposable.remove(it) }
        // Each ProjectBean becomes a ProjectRecordBean with an empty sn and a scope type from
        // ProjectTypeRepo.mapScopeToInt, and failed calls pass through RetryFilterFun before
        // reaching the subscriber.
        val obs = NetRequestFactory.createCooperateAdapterService()
            .loadUserProject(searchKey = key, filterPreCreate = this.filterApprovalData)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map { projects: ArrayList<ProjectBean> ->
                projects.map { p ->
                    ProjectRecordBean(
                        projectSn = "",
                        projectId = p.id,
                        projectName = p.name,
                        projectType = p.projectScope,
                        projectScopeName = p.projectScopeName.orEmpty(),
                        projectScopeType = ProjectTypeRepo.mapScopeToInt(p.projectScope)
                    )
                }.toCollection(ArrayList())
            }
            .compose(SchedulersTransformer())
            .subscribeWith(object : DisposableSubscriberAdapter<ArrayList<ProjectRecordBean>>(this) {
                // A null emission is ignored and the list stays as it was.
                override fun onNext(t: ArrayList<ProjectRecordBean>?) {
                    t?.let {
                        refreshData(it)
                    }
                }
            })
        // A new search disposes the earlier request, so only the latest response replaces the list.
        compositeDisposable.add(obs)
        // Remembered so the next loadProject can remove it.
        loadDisposable = obs
    }
}
