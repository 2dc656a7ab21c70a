/*
 * Dialog fragment that lists the history of one task. newInstance stores the task and project ids
 * in the arguments. initView reads them back, attaches a TaskRecordAdapter with remarks turned
 * off, and starts a single fetch whose result replaces the adapter's contents. The subscription is
 * kept in recordSubscriber and disposed in onDestroyView. If either id is missing, no request is
 * made and the list stays empty.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.entity.TaskRecord
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

class TaskRecordsDialog : PresenterDialogFragment() {

    private val taskRecordAdapter = TaskRecordAdapter(false)

    /**
     * Holds the running fetch so that onDestroyView can cancel it; it stays null when no request
     * was started and is reset to null after disposal.
     */
    private var recordSubscriber: Disposable? = null

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "任务记录"
        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvCommentRecord).let { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
            rv.adapter = taskRecordAdapter
            val taskId = arguments?.getString(TASK_ID)
            val projectId = arguments?.getString(PROJECT_ID)
            // projectId can be null because newInstance accepts a nullable value, so this check is
            // the only guard before the request.
            if (taskId != null && projectId != null) {
                // Errors first go through RetryFilterFun for retries. The response is then mapped
                // by HttpBodyFun and ApiRequestWrapFun in turn and scheduled by
                // SchedulersTransformer before it reaches the subscriber.
                recordSubscriber = NetRequestFactory
                    .createCooperateProjectService()
                    .fetchTaskRecord(projectId, taskId)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribeWith(object : DisposableSubscriber<ArrayList<TaskRecord>>() {
                        override fun onStart() {
                            super.onStart()
                            // The loading view is shown when the subscription starts and hidden in
                            // both onComplete and onError, so it is cleared on either outcome.
                            showLoadingView(true)
                        }

                        override fun onComplete() {
                            showLoadingView(false)
                        }

                        override fun onError(throwable: Throwable?) {
                            showLoadingView(false)
                            throwable?.printStackTrace()
                            // A toast is shown only when the error carries a message; otherwise
                            // the failure is just logged.
                            throwable?.message?.let { ToastUtils.showToast(it) }
                        }

                        override fun onNext(list: ArrayList<TaskRecord>?) {
                            // A null list leaves the current rows in place, while a non-null list
                            // replaces them through refresh.
                            list?.let {
                                taskRecordAdapter.refresh(it, null)
                            }
                        }
                    })
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_dialog_coop_task_record

    override fun onDestroyView() {
        // Disposing here stops later callbacks from calling showLoadingView or refresh after the
        // view has been destroyed.
        recordSubscriber?.dispose()
        recordSubscriber = null
        super.onDestroyView()
    }


    companion object {
        private const val TASK_ID = "task_id"
        private const val PROJECT_ID = "project_id"

        /**
         * Only taskId is required. A null projectId still builds the dialog, but initView will
         * then skip the fetch.
         */
        fun newInstance(taskId: String, projectId: String?): TaskRecordsDialog {
            val arg = Bundle().apply {
                putString(TASK_ID, taskId)
                putString(PROJECT_ID, projectId)
            }
            return TaskRecordsDialog().apply { arguments = arg }
        }
    }
}
