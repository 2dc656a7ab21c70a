/*
 * Shows the tasks of one stage in a RecyclerView, using two row layouts: a plain row for tasks
 * with neither an end date nor assignees, and a fuller row that adds a due time and up to three
 * avatar slots. getItemViewType picks the layout, onCreateViewHolder inflates it once per holder,
 * and onBindViewHolder fills it again each time a row is shown. Both layouts share the same
 * checkbox rule, which combines Permissions.shouldToast with the task's entry in taskMap. A
 * permitted tap calls the presenter to flip the task status, and a refused one may show a toast.
 * The checkbox colour and icon are chosen at bind time but the click test runs at tap time, so
 * rows must be rebound after taskMap changes for their look to match.
 */
package com.sysator.cicada.lawcase.stage.task

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.task.TaskDetailActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * @Description: 阶段-任务适配器
 * @ProjectName: cicada
 */
class TaskListAdapter(private val context: Context,
                      private val projectId: String,
                      private val stageId: String,
                      private val presenter: TaskListContract.Presenter) :
        AutoRefreshAdapter<CacheViewHolder, TaskBean>() {

    /**
     * Keyed by the task id as a string, the same form as taskId in onBindViewHolder, and filled
     * from outside this class. Only an entry whose COMPLETE_ACTIVATE_TASK is true lets the
     * checkbox toggle, so an empty map or a missing key counts as no permission.
     */
    val taskMap = HashMap<String, TaskPermission>()

    /**
     * Returns 1 (fuller layout) when end_date is non-empty or assigned_info has any entry, and 0
     * otherwise. The ?. with == true makes a null field count as empty; for example, a null
     * end_date with one assignee still gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (get(position).end_date?.isNotEmpty() == true
                || get(position).assigned_info?.isNotEmpty() == true) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {

        val taskBean = this[position]

        //任务是否已完成
        val isComplete = taskBean.task_status == 1
        // Computed once and reused for every taskMap lookup below, including those inside the
        // click listeners.
        val taskId = taskBean.id.toString()

        when (getItemViewType(position)) {
            //简单子任务
            0 -> {
                holder.containerView.findViewById<TextView>(R.id.txtName1).paint?.isFakeBoldText = true
                // The cast means the context must be a BaseActivity, or the tap throws
                // ClassCastException. The detail screen opens with request code 1 so a result can
                // come back to that activity.
                holder.itemView.setOnClickListener {
                    (context as BaseActivity).startActivityWithTransition(
                            TaskDetailActivity.open(context, projectId, stageId, taskBean.id.toString(), 2), 1
                    )
                }


                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox1).setOnClickListener {

                    // Checked at tap time, not at bind time. When shouldToast is false, nothing
                    // happens at all: no toggle and no toast. The new status is 0 for any non-zero
                    // status and 1 otherwise; for example, 1 becomes 0, 2 becomes 0 and 0 becomes
                    // 1.
                    if (Permissions.shouldToast(projectId)
                            && taskMap.size != 0
                            && taskMap.containsKey(taskId)
                            && taskMap[taskId]!!.COMPLETE_ACTIVATE_TASK == true) {
                        presenter.changeTaskStatus(taskBean.id.toString(),
                                if (taskBean.task_status != 0) 0 else 1
                        )
                    } else {
                        if (Permissions.shouldToast(projectId)) {
                            ToastUtils.showToast(context.getString(R.string.no_permission))
                        }
                    }
                }

                // Both branches set the colour and the icon, so a recycled row never keeps the
                // previous task's look. A permitted row is accent-coloured when complete and light
                // gray otherwise, with a checked or unchecked icon. A row without permission is
                // always light gray and shows a checked icon if complete, else the prohibit icon.
                if (Permissions.shouldToast(projectId)
                        && taskMap.size != 0
                        && taskMap.containsKey(taskId)
                        && taskMap[taskId]!!.COMPLETE_ACTIVATE_TASK == true) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox1).setTextColor(
                            ContextCompat.getColor(context, if (isComplete) R.color.colorAccent else R.color.colorLightGray)
                    )
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox1).replaceIcon(
                            0, context.getString(if (isComplete) R.string.icon_checked else R.string.icon_unchecked)
                    )
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox1).setTextColor(
                            ContextCompat.getColor(context, R.color.colorLightGray)
                    )
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox1).replaceIcon(
                            0, context.getString(if (isComplete) R.string.icon_checked else R.string.icon_prohibit)
                    )
                }

                holder.containerView.findViewById<TextView>(R.id.txtName1).apply {
                    text = taskBean.title
                    // The activated state follows completion, so state-dependent colours on the
                    // title can differ for finished tasks.
                    isActivated = isComplete
                    if (isComplete) {
                        // Only the strike-through flag is added; the other paint flags on the
                        // recycled view are kept.
                        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        // Only the strike-through flag is cleared, and anti-aliasing stays on.
                        paint.flags = paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        paint.isAntiAlias = true
                    }
                    // Editing paint flags directly does not schedule a redraw, so invalidate is
                    // needed for the strike-through change to appear on a recycled view.
                    invalidate()
                }
            }
            //复杂子任务，子任务分配给某人，需要时间
            else -> {
                // The fuller layout uses the unsuffixed ids (txtName, iftCheckBox), while the
                // plain layout uses the ids ending in 1. This branch repeats the plain branch's
                // navigation and checkbox rules on those views.
                holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                holder.itemView.setOnClickListener {
                    (context as BaseActivity).startActivityWithTransition(
                            TaskDetailActivity.open(context, projectId, stageId, taskBean.id.toString(), 2), 1
                    )
                }

                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).setOnClickListener {

                    if (Permissions.shouldToast(projectId)
                            && taskMap.size != 0
                            && taskMap.containsKey(taskId)
                            && taskMap[taskId]!!.COMPLETE_ACTIVATE_TASK == true) {
                        presenter.changeTaskStatus(taskBean.id.toString(),
                                if (taskBean.task_status != 0) 0 else 1
                        )
                    } else {
                        if (Permissions.shouldToast(projectId)) {
                            ToastUtils.showToast(context.getString(R.string.no_permission))
                        }
                    }
                }
                if (Permissions.shouldToast(projectId)
                        && taskMap.size != 0
                        && taskMap.containsKey(taskId)
                        && taskMap[taskId]!!.COMPLETE_ACTIVATE_TASK == true) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).setTextColor(
                            ContextCompat.getColor(context, if (isComplete) R.color.colorAccent else R.color.colorLightGray)
                    )
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).replaceIcon(
                            0, context.getString(if (isComplete) R.string.icon_checked else R.string.icon_unchecked)
                    )
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).setTextColor(
                            ContextCompat.getColor(context, R.color.colorLightGray)
                    )
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).replaceIcon(
                            0, context.getString(if (isComplete) R.string.icon_checked else R.string.icon_prohibit)
                    )
                }

                holder.containerView.findViewById<TextView>(R.id.txtName).apply {
                    text = taskBean.title
                    isActivated = isComplete
                    if (isComplete) {
                        // As in the plain row, only the strike-through bit is changed, and
                        // anti-aliasing is turned back on when the line is removed.
                        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        paint.flags = paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        paint.isAntiAlias = true
                    }
                    invalidate()
                }

                holder.containerView.findViewById<TextView>(R.id.txtTime).apply {
                    // INVISIBLE rather than GONE keeps the time's space in the row. The text is
                    // only rewritten when the time is shown, so a hidden view may still hold an
                    // old value.
                    visibility = if (taskBean.end_date?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
                    if (visibility == View.VISIBLE) {
                        isActivated = isComplete
                        // Reads end_date in the pattern yyyy-MM-dd HH:mm:ss and shows it as MM.dd
                        // HH:mm, dropping the year and seconds. If the string does not match that
                        // pattern, Joda's parse throws IllegalArgumentException during binding.
                        text = DateTime.parse(taskBean.end_date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
                                .toString("MM.dd HH:mm")
                    }
                }

                // The four-or-more case below gives the first slot an oval background and a "more"
                // icon. Clearing them here stops a recycled row from keeping those on a real
                // avatar.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).background = null
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).text = null

                // Avatars are filled from the right: assignee 0 goes into the last visible slot.
                // For example, with two assignees, index 0 lands in Second and index 1 in First,
                // while Third stays GONE.
                when (taskBean.assigned_info.size) {
                    0 -> {
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).visibility = View.GONE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).visibility = View.GONE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).visibility = View.GONE
                    }
                    1 -> {
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).visibility = View.GONE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).visibility = View.GONE

                        val assigned0 = taskBean.assigned_info[0]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).loadAvatar(assigned0)
                    }
                    2 -> {
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).visibility = View.GONE

                        val assigned0 = taskBean.assigned_info[0]
                        val assigned1 = taskBean.assigned_info[1]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).loadAvatar(assigned0)
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).loadAvatar(assigned1)
                    }
                    3 -> {
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).visibility = View.VISIBLE

                        val assigned0 = taskBean.assigned_info[0]
                        val assigned1 = taskBean.assigned_info[1]
                        val assigned2 = taskBean.assigned_info[2]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).loadAvatar(assigned0)
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).loadAvatar(assigned1)
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).loadAvatar(assigned2)

                    }
                    else -> {
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).visibility = View.VISIBLE
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).visibility = View.VISIBLE

                        val assigned0 = taskBean.assigned_info[0]
                        val assigned1 = taskBean.assigned_info[1]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarThird).loadAvatar(assigned0)
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarSecond).loadAvatar(assigned1)

                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarFirst).apply {
                            background = GradientDrawable().apply {
                                shape = GradientDrawable.OVAL
                                setColor(ContextCompat.getColor(context,
                                        R.color.colorWindowBackground))
                            }
                            setIcon(0, 14, context.getString(R.string.icon_more))
                            setTextColor(ContextCompat.getColor(context,
                                    R.color.colorMiddleGray))
                            gravity = Gravity.CENTER
                        }
                    }
                }
            }

        }
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches item views itself. Both the
     * bold title and the rounded shadow background are set here once per holder, so the existing
     * background is wrapped only once and not again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {

        return when (viewType) {
            //简单子任务
            0 -> CacheViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_task_list_simple, parent, false)
            ).apply {
                containerView.findViewById<TextView>(R.id.txtName1).paint?.isFakeBoldText = true
                // The inflated background is passed in and wrapped, so the layout's own background
                // stays inside the shadowed, rounded drawable.
                itemView.background = ShadowDrawableHelper.allRadiusDrawable(context, itemView.background)
            }
            else -> CacheViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_task_list_extra, parent, false)
            ).apply {
                containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                itemView.background = ShadowDrawableHelper.allRadiusDrawable(context, itemView.background)
            }
        }
    }
}
