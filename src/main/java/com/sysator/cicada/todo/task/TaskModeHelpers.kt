package com.sysator.cicada.todo.task

import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.create.CreateTaskActivity
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.fragment_task_mode.*
import org.joda.time.DateTime

/**
 * The todo rows of [TaskModeFragment] (R.layout.item_todo_task): tick to complete, tap to open,
 * delete button. Completed rows are grayed; a row without the complete permission shows the
 * prohibit icon.
 */
internal class TodoItemAdapter(
    val fragment: TaskModeFragment,
    val recyclerView: RecyclerView,
    val wrapper: StatusWrapper<CacheViewHolder>
) : AutoRefreshAdapter<CacheViewHolder, TodoBean>() {

    /**
     * Handlers are built once per holder and get the holder and this adapter, not a bean.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
        CacheViewHolder(fragment.layoutInflater.inflate(R.layout.item_todo_task, parent, false)).also { holder ->
            singleClick(holder.containerView.findViewById(R.id.iftCompleteStatus), CompleteToggleClick(holder, this))
            singleClick(holder.containerView.findViewById(R.id.layoutContent), ItemOpenClick(holder, this))
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).apply {
                setIcon(0, 16, fragment.getString(R.string.icon_delete))
                singleClick(this, ItemDeleteClick(holder, this@TodoItemAdapter))
            }
            // Bold is faked through the paint once per holder, not on each bind.
            holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
        }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val todo = get(position)
        // Only completeStatus 1 counts as completed.
        val completed = todo.completeStatus == 1
        val allowed = todo.source == "cal" || fragment.map[todo.id]?.COMPLETE_ACTIVATE_TASK == true
        val context = recyclerView.context
        holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus).apply {
            // Accent only for rows that are both allowed and completed; every other case is light
            // gray.
            setTextColor(ContextCompat.getColor(context, if (allowed && completed) R.color.colorAccent else R.color.colorLightGray))
            // Completion is checked before permission, so a completed row without permission still
            // shows the checked icon.
            replaceIcon(0, fragment.getString(when {
                completed -> R.string.icon_checked
                allowed -> R.string.icon_unchecked
                else -> R.string.icon_prohibit
            }))
        }
        holder.containerView.findViewById<TextView>(R.id.txtName).apply {
            text = todo.title
            isActivated = completed
        }
        holder.containerView.findViewById<TextView>(R.id.txtSource).apply {
            text = "${if (todo.source == "cal") "日历" else "项目"}-${todo.name}"
            isActivated = completed
        }
        holder.containerView.findViewById<TextView>(R.id.txtTime).apply {
            // Calendar entries show their start time, others their end time; a null or empty
            // string gives no time.
            val time = (if (todo.source == "cal") todo.startTime else todo.endTime)
                ?.takeIf { it.isNotEmpty() }?.let { DateTime.parse(it) }
            // All-day is checked first, so it shows 全天 even when a time exists.
            text = when {
                todo.isallday() -> "全天"
                time == null -> ""
                else -> time.toString("MM.dd HH:mm")
            }
            // Completed comes before expired, so a completed overdue row is gray, not the error
            // color.
            setTextColor(ContextCompat.getColor(context, when {
                completed -> R.color.colorLightGray
                todo.isExpired -> R.color.colorError
                else -> R.color.colorMiddleGray
            }))
        }
    }
}

/** 8dp between todo rows. */
internal class TaskItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = WindowUtils.dip2Px(8f)
    }
}

/**
 * recyclerView gives the adapter the context for its colors.
 */
internal fun statusClientAdapter(wrapper: StatusWrapper<CacheViewHolder>, recyclerView: RecyclerView, fragment: TaskModeFragment) =
    TodoItemAdapter(fragment, recyclerView, wrapper)

/** Network-error retry: pulls the list again. */
internal fun retryClickListener(recyclerView: RecyclerView, fragment: TaskModeFragment): (View) -> Unit = {
    fragment.refreshLayout?.autoRefresh()
}

/** The "+" button: a sheet to add a task or an event (starting now). */
internal fun floatingActionClickListener(view: View, fragment: TaskModeFragment): (View) -> Unit = {
    BottomActionPopupWindow(view.context).apply {
        setItems(arrayListOf("添加任务", "添加日程"))
        setItemCheckedListener { position ->
            when (position) {
                // Both actions use request code 1, so their results reach the fragment under the
                // same code.
                0 -> fragment.startActivityWithTransition(CreateTaskActivity.newIntent(fragment.activityOrThrowable), 1)
                1 -> fragment.startActivityWithTransition(CalendarActivity.openNewTask(fragment.activityOrThrowable, DateTime.now()), 1)
            }
        }
        // The sheet is anchored to the view given when the listener was created.
        show(view)
    }
}

/**
 * Each call returns the same shared object.
 */
internal fun popWindowClickListener(): DialogInterface.OnClickListener = PopWindowNoOpClickListener

internal fun statusErrorAction(adapter: AutoRefreshAdapter<*, *>?, force: Boolean) = EmptyOrForceCheck(adapter, force)

/**
 * Returns the adapter's isEmpty(), or force when the adapter is null.
 */
internal fun statusEmptyAction(adapter: AutoRefreshAdapter<*, *>?, force: Boolean) = EmptyStatusCheck(adapter, force)

/**
 * Returns a shared object, not a new instance.
 */
internal fun statusLoadingAction() = AlwaysFalseCheck

internal fun taskDeleteLoadingAction(adapter: AutoRefreshAdapter<*, *>) = TaskDeleteEmptyCheck(adapter)

/**
 * Forwards its arguments unchanged and in the same order to TaskCompleteStatusRunnable.
 */
internal fun completeStatusRunnable(index: Int, adapter: AutoRefreshAdapter<*, TodoBean>, fragment: TaskModeFragment, id: String) =
    TaskCompleteStatusRunnable(index, adapter, fragment, id)
