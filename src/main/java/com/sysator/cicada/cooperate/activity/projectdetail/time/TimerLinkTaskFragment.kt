/*
 * Shows the tasks of one project stage as a single-choice list and reports the chosen task to a
 * parent ChooseProjectStageTaskLinkDialog. newInstance packs the starting task id and a target
 * value into the arguments. initView reads the id back and attaches the RecyclerView to a
 * StatusWrapper that wraps TaskAdapter. setupStageInfo must run after the view exists, because the
 * wrapper looks up rvStage when it is first used.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.fragment_coop_link_stage.*

class TimerLinkTaskFragment : NoSpecificPresenterFragment() {

    companion object {
        private const val SELECTED_TASK_ID = "selected_task_id"
        /**
         * A null taskId is stored as given; target goes under a literal key that the lazy target
         * property reads back.
         */
        fun newInstance(
            taskId: String?,
            target: Int
        ): TimerLinkTaskFragment {
            val bundle = Bundle()
            bundle.putString(SELECTED_TASK_ID, taskId)
            bundle.putInt("target", target)
            val fragment = TimerLinkTaskFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var selectedTaskId: String? = null
    private val taskAdapter = TaskAdapter()
    // Falls back to 3 when the fragment has no arguments or the key is absent.
    private val target: Int by lazy {
        arguments?.getInt("target", 3) ?: 3
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_link_stage
    }

    // Status -2 is the empty state shown while the task list has no entries
    private val statusWrapper:StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().also {
            it.client = taskAdapter
            val emptyStatus = GlobeStatusViewHolder.globalEmptyHolder(rvStage)
            emptyStatus.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                .setIcon(0, 72, R.string.icon_no_data)
            emptyStatus.containerView.findViewById<TextView>(R.id.txtEmptyMessage)
                .apply {
                    text = "暂无可关联的任务哦"
                }
            it.addStatusView(-2, emptyStatus)
            it.currentStatus = -2
        }
    }

    override fun initView() {
        // Only the starting selection; row clicks overwrite selectedTaskId later.
        selectedTaskId = arguments?.getString(SELECTED_TASK_ID)
        flHint.visibility = View.GONE
        rvStage.layoutManager = LinearLayoutManager(requireContext())
        rvStage.adapter = statusWrapper
    }

    override fun subscribePresenter() {

    }

    fun setupStageInfo(stage: ProjectStageBean) {
        // A null task list is treated as empty, so the check below keeps the empty view.
        val taskList = stage.taskList ?: mutableListOf()
        taskAdapter.refresh(taskList, null)
        // The status is set to -2 only when the adapter holds zero tasks; for example, with three
        // tasks the condition is false.
        statusWrapper.setCurrentStatusIf(-2){ taskAdapter.size == 0 }
    }

    override fun unsubscribePresenter() {

    }


    inner class TaskAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectStageTaskInfo>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CacheViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coop_item_simple_stage, parent, false)
            return CacheViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: CacheViewHolder,
            position: Int
        ) {
            val info = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvName).apply {
                text = info.taskName
            }
            // The matching row also calls onSelectedTaskFind on each bind, so the dialog can hear
            // about the same task more than once as rows rebind.
            if (selectedTaskId == info.taskId) {
                holder.itemView.isActivated = true
                holder.containerView.findViewById<IconFontTextView>(R.id.selectedFlag).visibility =
                    View.VISIBLE
                (parentFragment as? ChooseProjectStageTaskLinkDialog)?.apply {
                    onSelectedTaskFind(info)
                }
            } else {
                holder.itemView.isActivated = false
                holder.containerView.findViewById<IconFontTextView>(R.id.selectedFlag).visibility =
                    View.GONE
            }

            // A click stores the row's id and rebinds every row, which moves the highlight; that
            // rebind then also calls onSelectedTaskFind for the new row.
            holder.itemView.singleClick {
                selectedTaskId = info.taskId
                notifyDataSetChanged()
                (parentFragment as? ChooseProjectStageTaskLinkDialog)?.apply {
                    setupSelectedTask(info)
                }
            }
        }

    }
}
