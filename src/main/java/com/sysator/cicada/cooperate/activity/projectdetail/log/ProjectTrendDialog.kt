/*
 * Shows a project's activity log as a paged list inside a dialog. The list starts with a request
 * for the first page and grows only by load-more. Each load-more passes the last shown record's
 * logId as the cursor. Every response goes into recordAdapter, which is wrapped by statusWrapper.
 * After each page, statusWrapper switches to an empty-message view if the adapter is still empty.
 * The project id is read from the fragment arguments that newInstance sets, and with no id no
 * request is made.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.log

import android.os.Bundle
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.activity.projecttask.TaskRecordAdapter
import com.sysator.cicada.cooperate.entity.TaskRecord
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import io.reactivex.subscribers.DisposableSubscriber

class ProjectTrendDialog : PresenterDialogFragment() {


    /**
     * Holds the loaded TaskRecord rows; it is the client shown through statusWrapper and also
     * supplies the paging cursor in onLoading.
     */
    internal var recordAdapter = TaskRecordAdapter(true)

    /**
     * Lazy because it calls requireView and requireContext; its first read is in initView, after
     * the view exists. Status -2 is registered with the empty holder and its icon and message, and
     * status -6 with a blank Space. Starting at -6 adds nothing visible until the first response
     * decides between rows and -2.
     */
    internal val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById<RecyclerView>(R.id.rvProjectTrend)).also {
                it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0, 80, R.string.icon_no_record
                )
                it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂时还没有任何记录哦！"
            })
            addStatusView(-6, CacheViewHolder(Space(requireContext())))

            setClient(recordAdapter)

            setCurrentStatus(-6)

        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_coop_dialog_project_trend

    override fun initView() {

        // Pull-down refresh is turned off and only load-more is on, so the list is never reloaded
        // from the top; onRefresh is left empty for that reason.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullRefreshEnable(false)
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(true)

        requireView().findViewById<RecyclerView>(R.id.rvProjectTrend).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = statusWrapper
        }

        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "案件动态"

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
                // When the adapter already holds records, for example 20 of them, lastId is the
                // logId of the 20th; when it is empty, lastId is null, which is the same call the
                // first load makes.
                val lastId = if (recordAdapter.size() > 0) recordAdapter.last<TaskRecord>().logId else null
                loadProjectTrend(lastId)
            }

        })

        // First page, with no cursor.
        loadProjectTrend(null)
    }

    private fun loadProjectTrend(lastId: String?) {
        // If projectId is null, the elvis return exits before the call chain is built or
        // subscribed, so the loading view is never shown.
        NetRequestFactory.createCooperateProjectService()
                .loadProjectTrend(projectId = projectId ?: return,
                        lastId = lastId,
                        userId = "")
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(object : DisposableSubscriber<ArrayList<TaskRecord>>() {
                    override fun onStart() {
                        super.onStart()
                        showLoadingView(true)
                    }

                    override fun onNext(t: ArrayList<TaskRecord>?) {
                        // A null list is skipped, but the empty-status check below still runs.
                        t?.let {
                            // The first page replaces the adapter content; later pages are
                            // appended after the existing rows.
                            if (recordAdapter.isEmpty()) {
                                recordAdapter.refresh(t, null)
                            } else {
                                recordAdapter.addAll(t)
                            }
                        }


                        // Switches to -2 only while the adapter has no rows; otherwise the current
                        // status is kept.
                        statusWrapper.setCurrentStatusIf(-2) { recordAdapter.size() == 0 }
                    }

                    override fun onError(t: Throwable) {
                        showError(t)
                        showLoadingView(false)
                        // Uses view?. because the response can arrive after the fragment's view
                        // has been destroyed, and then getView returns null.
                        view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
                    }

                    // RxJava does not call onComplete after onError, so onError also hides the
                    // loading view and ends load-more.
                    override fun onComplete() {
                        showLoadingView(false)
                        view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
                    }

                })
    }


    /**
     * Read once from the arguments written by newInstance; it stays null when the dialog was
     * created without them.
     */
    private val projectId: String? by lazy { arguments?.getString(PROJECT_ID) }

    companion object {

        private const val PROJECT_ID = "project_id"

        /**
         * Stores the id under PROJECT_ID so that projectId can read it back, including after the
         * fragment is recreated from its saved arguments.
         */
        fun newInstance(projectId: String): ProjectTrendDialog {
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)
            return ProjectTrendDialog().also { it.arguments = bundle }
        }

    }

}
