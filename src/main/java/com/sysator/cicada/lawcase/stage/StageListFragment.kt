/*
 * Shows one project's stages in a RecyclerView and lets the user refresh them, reorder them by
 * long-press drag and add new ones through a dialog. The presenter loads the data and calls back
 * into showStageList, addNewStageOnComplete, showError and showStatusIf. Those calls fill the
 * adapter and then set a numeric status (-2 to -5) on statusWrapper, which is the RecyclerView's
 * actual adapter. Local broadcasts for "refresh_stage" and "onTemplateLoaded" also trigger
 * reloads; the receiver is registered with the view and unregistered when the view is destroyed.
 * actionState gates both list updates and broadcast handling: they only run while it is 0.
 */
package com.sysator.cicada.lawcase.stage

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.touchevent.addOnItemLongClickListener
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.TemplateStatusException
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.CaseStageBean
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.lawcase.template.TemplateActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.VibratorUtil
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.fragment_stage_list.*
import kotlinx.android.synthetic.main.layout_dialog_new_directory_new_stage.*

class StageListFragment : PresenterFragment<StageContract.Presenter>(), StageContract.View, OnProjectStatusChangedListener {
    override fun getLayoutId(): Int = R.layout.fragment_stage_list

    // Falls back to an empty string when the fragment was not created through newInstance, so
    // permission checks and broadcast matching still get a non-null id.
    val projectId by lazy {
        arguments?.getString("projectId") ?: ""
    }
    val projectScope by lazy {
        arguments?.getString("projectScope") ?: ""
    }

    val adapter by lazy {
        StageListAdapter(this)
    }
    private val statusWrapper by lazy(StageListStatusWrapper(this))
    private val itemTouchHelper by lazy {
        StageItemTouchHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUseLazy(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered against the activity's LocalBroadcastManager and paired with the unregister
        // in onDestroyView, so a recreated view never leaves a second receiver active.
        LocalBroadcastManager.getInstance(activityOrThrowable).registerReceiver(myBroadcastReceiver, IntentFilter("refresh_stage").apply {
            addAction("onTemplateLoaded")
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(activityOrThrowable).unregisterReceiver(myBroadcastReceiver)
    }


    override fun initView() {
        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))

        iftFloatingAction.visibility = View.GONE
        iftFloatingAction.singleClick {
            showEditDialog()
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(StageListItemDecoration())

        recyclerView.adapter = statusWrapper

        // Drag only starts for view type 0 rows and only when the project grants
        // STAGE_DRAG_FUNCTION write permission; a 200 ms vibration marks the start of the drag.
        onItemLongClickListener = recyclerView.addOnItemLongClickListener { _, holder ->
            if (holder.itemViewType == 0) {
                if (!Permissions.hasWritePermission(projectId, "STAGE_DRAG_FUNCTION")) return@addOnItemLongClickListener
                itemTouchHelper.startDrag(holder)
                VibratorUtil.Vibrate(activity, 200L)
            }
        }

        // Only pull-to-refresh is used; every refresh reloads the whole list through the
        // presenter.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(object: OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefresh()
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {

            }

        })


    }


    override fun createPresenter(): StageContract.Presenter {
        return StageListPresenter(this, StageListModule(), projectId)
    }


    override fun showLoadingView(show: Boolean) {
        view?.run {

            // The base loading view is suppressed while the refresh layout is already animating,
            // so the two loading indicators never show at once.
            super.showLoadingView(show && !refreshLayout.isLoadingMore && !refreshLayout.isRefreshing)
            if (!show) { // 请求结束
                refreshLayout?.onLoadFinished()
            }
        }
    }

    override fun showError(t: Throwable?) {
        // Error code 241 from a TemplateStatusException forces status -4 and clears the list.
        // Execution still continues into the network or base error handling below.
        val servletException = (if (t is TemplateStatusException) t else null)?.code
        if (servletException == 241) {
            showStatusIf(-4, true)
            showAction()
        }
        if (t?.isNetWorkError() == true) {
            // Not forced, so status -5 is only applied when the list is already empty; existing
            // stages stay visible after a network failure.
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
    }

    private var onItemLongClickListener: RecyclerView.OnItemTouchListener? = null

    override fun showStageList(caseStageBeanList: List<CaseStageBean>) {
        // The activity's action is shown even when the update is then ignored because actionState
        // is not 0.
        showAction()
        if (actionState != 0) {
            return
        }
        changeFooterColor()
        adapter.refresh(caseStageBeanList, null)
        statusWrapper.setCurrentStatusIf(-2, ShowStageListCondition(caseStageBeanList))
        recyclerView?.scrollToPosition(0)
    }

    private fun showAction() {
        if (activity is ProjectDetailActivity) {
            (activity as ProjectDetailActivity).showAction()
        }
    }

    private fun changeFooterColor() {
        iftFloatingAction.visibility = if (Permissions.hasWritePermission(projectId, "ADD_STAGE")) View.VISIBLE else View.GONE
    }

    override fun showSortStageList(result: Boolean) {
        if (!result) {
            ToastUtils.showToast("操作失败，请重试", false)
            presenter.onRefresh()
        }
    }

    override fun addNewStageOnComplete(stageBean: CaseStageBean) {

        // The new stage is sorted after every existing row; for example, with 3 rows it gets sort
        // 3.
        stageBean.sort = adapter.itemCount
        // An empty adapter is refilled with refresh rather than add, and the status is
        // re-evaluated so the status view can give way to the list.
        if (adapter.itemCount == 0) {
            adapter.refresh(arrayListOf(stageBean), null)
            statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }

        } else {
            adapter.add(stageBean)
        }
    }

    override fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            // Clearing first makes the adapter empty, so a forced status always replaces the list.
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        emptyHolderChange()
    }

    private fun emptyHolderChange() {
        // Only the status -4 view has the template button, which is hidden without
        // APPOINT_TASK_TEMPLATE permission. Otherwise it is labelled "assign task template" and
        // opens TemplateActivity for this project and scope.
        if (statusWrapper.getCurrentStatus() == -4) {
            val txtAction = view!!.findViewById<Button>(R.id.txtAction)
            if (!Permissions.hasWritePermission(projectId, "APPOINT_TASK_TEMPLATE")) {
                txtAction.visibility = View.GONE
            } else {
                txtAction.visibility = View.VISIBLE
                txtAction.text = "指定任务模板"

                txtAction.singleClick {
                    startActivityWithTransition(TemplateActivity.open(activityOrThrowable, projectId, projectScope))
                }
            }
        }
    }

    private var newStatus: Int = 1

    override fun onStatusChanged(newStatus: Int) {
        // The value is stored even when the fragment is not attached, so onActivityResult can
        // compare against the latest project status.
        this.newStatus = newStatus
        if (isAdded && !isDetached) {
            // The badge appears only for statuses 2, 3 and 6. 2 shows the stop icon, 6 the
            // approving icon and 3 falls to the archive icon.
            val showStatusView = 2 == newStatus || 3 == newStatus || 6 == newStatus
            imgStatus?.visibility = if (showStatusView) View.VISIBLE else View.GONE
            imgStatus?.setImageResource(
                when (newStatus) {
                    2 -> R.drawable.icon_status_stop
                    6 -> R.drawable.icon_status_approving
                    else -> R.drawable.icon_status_archive
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_TASK_LIST == requestCode && data != null) {
                val extras = data.extras
                if (extras != null) {
                    // getInt returns 0 when CHANGE_STATE is absent. Any value that differs from
                    // the stored status makes a visible fragment ask the activity to re-check
                    // permissions.
                    val type = extras.getInt("CHANGE_STATE")
                    if (newStatus != type && activity is ProjectDetailActivity && !isHidden) {
                        (activity as ProjectDetailActivity).onPermissionChanged()
                    }
                }
            }
            // Any successful result, whatever the request code, sets status -3 (applied only if
            // the list is empty) and reloads.
            showStatusIf(-3, false)
            presenter.onRefresh()
        }
    }

    // Any value other than 0 makes showStageList and the broadcast receiver ignore their input.
    var actionState = 0

    private fun showEditDialog() {
        val inflate = activityOrThrowable.layoutInflater.inflate(R.layout.layout_dialog_new_directory_new_stage, recyclerView, false)
        val viewHolder = CacheViewHolder(inflate)
        // The dialog is not cancelable, so it only closes through the positive or negative button,
        // which both go through the dismiss listener.
        val dialog = AlertDialog.Builder(activityOrThrowable, R.style.Dialog_Global)
            .setView(viewHolder.itemView)
            .setOnDismissListener(EditDialogDismissListener(viewHolder))
            .setCancelable(false)
            .create()
        with(viewHolder) {
            txtTitle.text = "新建项目阶段"

            // Limits stage names to 50 characters.
            editFileName.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
            editFileName.addTextChangedListener(EditNameWatcher(this))
            editFileName.hint = "请输入阶段名"
            // The positive handler gets the view holder, this fragment and the dialog, so it can
            // read the name, reach the presenter and close the dialog itself.
            txtPositive.singleClick(PositiveClickHandler(this, this@StageListFragment, dialog))
            txtNegative.singleClick {
                it.closeInputMethod()
                dialog.dismiss()
            }
        }

        dialog.show()

        // Runs after the dialog has had 100 ms to appear, using the same view holder.
        recyclerView.postDelayed(EditDialogRunnable(viewHolder), 100)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Rechecks ADD_STAGE each time the fragment becomes visible, so the add button follows
            // the current permissions.
            changeFooterColor()
        }
    }


    val footer by lazy {
        val inflate = layoutInflater.inflate(R.layout.footer_empty, recyclerView, false)
        CacheViewHolder(inflate)
    }

    private val myBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // only handle broadcasts while the list is idle
            when (actionState) {
                0 -> {
                    when (intent.action) {
                        "refresh_stage" -> {
                            // TextUtils.equals tolerates a missing projectId extra, which simply
                            // never matches, so only this project's refresh requests reload the
                            // list.
                            if (TextUtils.equals(intent.getStringExtra("projectId"), projectId)) {
                                presenter.onRefresh()
                            }
                        }
                        "onTemplateLoaded" -> {
                            // Template loading is not tied to a project id. It sets status -3 when
                            // the list is empty and reloads.
                            showStatusIf(-3, false)
                            presenter.onRefresh()
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Stores both values as arguments so they survive recreation of the fragment; the lazy
         * properties above read them back on first use.
         */
        fun newInstance(projectId: String, projectScope: String) = StageListFragment().apply {
            arguments = Bundle().apply {
                putString("projectId", projectId)
                putString("projectScope", projectScope)
            }
        }

        /**
         * Request code matched in onActivityResult to detect a project status change reported
         * through CHANGE_STATE.
         */
        private const val REQUEST_TASK_LIST = 3
    }
}
