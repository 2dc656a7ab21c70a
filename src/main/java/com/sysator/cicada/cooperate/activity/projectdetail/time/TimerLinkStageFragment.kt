/*
 * Lists a project's stages in a RecyclerView and passes taps on them to a parent
 * ChooseProjectStageTaskLinkDialog, either as a selection or as a link request depending on the
 * target argument. Nothing loads until the parent calls setupProjectInfo, which fetches the stages
 * with their tasks, maps them into ProjectStageBean objects and refreshes the adapter. A
 * StatusWrapper sits between the RecyclerView and the adapter so the empty-state view can stand in
 * for an empty list. The selected stage id is read from the arguments in initView, changed by
 * taps, and checked by the adapter on every bind.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.lihang.ShadowLayout
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopAdapterService
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.subscribers.DisposableSubscriber

class TimerLinkStageFragment : NoSpecificPresenterFragment() {
    companion object {
        private const val SELECTED_STAGE_ID = "selected_stage_id"
        /**
         * A null stageId is allowed; then no row shows the selected flag until the user taps one.
         */
        fun newInstance(stageId: String?, target:Int): TimerLinkStageFragment {
            val bundle = Bundle()
            bundle.putString(SELECTED_STAGE_ID, stageId)
            bundle.putInt("target", target)
            val fragment = TimerLinkStageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var projectRecordBean: ProjectRecordBean? = null

    private var loadSubscriber: DisposableSubscriber<ArrayList<ProjectStageBean>>? = null

    /**
     * Falls back to 3 when the argument is absent or there are no arguments; the value 2 switches
     * the whole screen to link-only mode (hint hidden, swipe off, row tap links instead of
     * selecting).
     */
    internal val target: Int by lazy { (this.arguments?.getInt("target", 3) ?: 3) }

    internal val stageAdapter = SimpleStageAdapter()
    internal var selectedStageId:String?=null

    /**
     * Inner class so binding can read the fragment's selectedStageId, target, groupLock and
     * parentFragment directly.
     */
    inner class SimpleStageAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectStageBean>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_item_link_stage, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val item = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvName).text = item.stageName
            // The parent's onSelectedStageFind runs each time the matching row is bound, not once,
            // so it can fire again after scrolling or after notifyDataSetChanged.
            if (item.stageId == selectedStageId) {
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.selectedFlag).visibility = View.VISIBLE
                holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).isActivated = true
                if (parentFragment is ChooseProjectStageTaskLinkDialog) {
                    val parentDialog = parentFragment as ChooseProjectStageTaskLinkDialog
                    parentDialog.onSelectedStageFind(item)
                }
            } else {
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.selectedFlag).visibility = View.INVISIBLE
                holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).isActivated = false
            }

            // The item layout's root must be a SwipeLayout, or these casts throw; all swipeable
            // rows share the same GroupLock.
            if (target != 2) {
                (holder.itemView as SwipeLayout).setGroupLock(groupLock)
                (holder.itemView as SwipeLayout).enableSwipe()
            } else {
                (holder.itemView as SwipeLayout).disableSwipe()
            }
            // In selection mode the tap moves selectedStageId and rebinds every row, which clears
            // the old flag and shows the new one before the parent is told.
            holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).singleClick {
                if (target != 2) {
                    selectedStageId = item.stageId
                    notifyDataSetChanged()
                    if (parentFragment is ChooseProjectStageTaskLinkDialog) {
                        (parentFragment as ChooseProjectStageTaskLinkDialog).setupSelectedStage(item)
                    }
                } else {
                    if (parentFragment is ChooseProjectStageTaskLinkDialog) {
                        (parentFragment as ChooseProjectStageTaskLinkDialog).linkStage(item)
                    }
                }
            }
            // The link button calls linkStage in every mode, unlike the row tap, which only links
            // when target is 2.
            holder.containerView.findViewById<TextView>(R.id.tvLink).singleClick {
                if (parentFragment is ChooseProjectStageTaskLinkDialog) {
                    (parentFragment as ChooseProjectStageTaskLinkDialog).linkStage(item)
                }
            }


        }
    }

    override fun subscribePresenter() {

    }

    override fun unsubscribePresenter() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_link_stage
    }


    /**
     * Created once and handed to every row, so all rows refer to the same lock object.
     */
    private val groupLock: SwipeLayout.GroupLock by lazy { SwipeLayout.GroupLock() }

    // Status -2 shows the empty-state view
    private val statusWrapper:StatusWrapper<CacheViewHolder> by lazy {
        // Built lazily on its first use in initView; it calls requireView, so it must not be
        // touched before the fragment's view exists.
        StatusWrapper<CacheViewHolder>().also { wrapper ->
            wrapper.setClient(stageAdapter)
            (GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById<RecyclerView>(R.id.rvStage))).also {
                (it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)).setIcon(0, 72, R.string.icon_no_data)
                (it.containerView.findViewById<TextView>(R.id.txtEmptyMessage)).text = "暂无可关联的阶段哦"
                wrapper.addStatusView(-2, it)
            }

            // Starting in the empty status means the empty view shows until a load brings in
            // stages.
            wrapper.setCurrentStatus(-2)
        }
    }


    override fun initView() {
        // Runs before any load, so the first bind after data arrives already knows which stage to
        // mark.
        selectedStageId = arguments?.getString(SELECTED_STAGE_ID)
        if (target== 2) {
            requireView().findViewById<ShadowLayout>(R.id.flHint).visibility = View.GONE
        }
        requireView().findViewById<RecyclerView>(R.id.rvStage).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = statusWrapper
        }
    }

    private fun loadProjectStage() {
        val service: CoopAdapterService = NetRequestFactory.createCooperateAdapterService()
        // Cancelling the previous request first keeps an older, slower response from overwriting a
        // newer one when setupProjectInfo is called again; with no project id nothing new is
        // requested.
        loadSubscriber?.dispose()
        val projectId = projectRecordBean?.projectId ?: return
        loadSubscriber = service
                .loadProjectStageTaskList(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { adapters->adapters.map {
                    // Null stage and task ids become empty strings, a null task list stays null,
                    // and each task gets 0 for its first two fields.
                    ProjectStageBean(it.id?: "",it.name, list = it.taskList?.map { ProjectStageTaskInfo(0, 0, taskId = it.id?:"",taskName = it.title?:"") }?.toCollection(ArrayList()))
                }.toCollection(ArrayList()) }
                .compose(SchedulersTransformer())
                .subscribeWith(object : DisposableSubscriber<ArrayList<ProjectStageBean>>() {
                    override fun onStart() {
                        super.onStart()
                        showLoadingView(true)
                    }

                    override fun onNext(t: ArrayList<ProjectStageBean>?) {
                        // A null emission is treated as an empty list, so the adapter is always
                        // cleared or replaced.
                        stageAdapter.refresh(t ?: ArrayList(), null)
                        // The empty status is requested only when the refreshed adapter holds no
                        // stages.
                        statusWrapper.setCurrentStatusIf(-2) {
                            stageAdapter.size == 0
                        }

                    }

                    // The loading view is hidden here too, because onComplete does not follow
                    // onError in RxJava.
                    override fun onError(t: Throwable) {
                        showError(t)
                        showLoadingView(false)
                    }

                    override fun onComplete() {
                        showLoadingView(false)
                    }
                })
    }

    /**
     * Stores the project and reloads at once, so each call replaces the listed stages.
     */
    fun setupProjectInfo(projectRecord: ProjectRecordBean) {
        this.projectRecordBean =projectRecord
        loadProjectStage()
    }

    override fun onDestroy() {
        // Disposing the pending request stops its callbacks from touching views and adapters after
        // the fragment is destroyed.
        loadSubscriber?.dispose()
        super.onDestroy()
    }
}
