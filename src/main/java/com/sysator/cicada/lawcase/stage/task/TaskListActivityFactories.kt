/*
 * Builds the pieces that TaskListActivity wires into its task list: a drag-to-reorder touch
 * helper, the status and footer adapter stack, row spacing and the "more" menu. Each factory reads
 * the activity's adapter, presenter, stageId or projectId, so the activity must have these ready
 * before it calls them. The drag helper remembers the dragged task from its pick-up until its
 * release. On release it sends the whole current order to the presenter. The status wrapper sits
 * outside a header/footer wrapper, which in turn wraps activity.adapter, so each row position has
 * to be mapped back through both layers.
 */
package com.sysator.cicada.lawcase.stage.task

import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.branezo.recyclerviewhelper.touchevent.MutableListAdapterImpl
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.TaskSortBean
import com.sysator.cicada.lawcase.stage.RenameActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

/** Drag to reorder tasks; the new order is sent when the drag ends. */
internal fun itemTouchHelperFor(activity: TaskListActivity) = ItemTouchHelper(object : MutableListAdapterImpl(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    // Id of the task picked up in the current drag, or null when no drag is running. It is set at
    // pick-up and cleared at release, so a release without a pick-up sends nothing.
    private var movedTaskId: String? = null

    init {
        // Swiping is turned off twice: the swipe directions passed above are 0, and this call
        // disables it as well. Only vertical dragging is left.
        setSwipeEnable(false)
        // The dragged row may only pass over targets whose view type is 0 or 1. A row of any other
        // view type blocks the move.
        setCanDragOver { _, _, target -> target.itemViewType == 0 || target.itemViewType == 1 }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // ItemTouchHelper also calls this with a null holder when the row is released, so the task
        // id is only captured at the start of a drag.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // Stays 1 while the drag lasts and is reset to 0 in clearView.
            activity.actionState = 1
            // The holder's position counts rows across every wrapper layer. It is translated into
            // an index in activity.adapter using the RecyclerView's outer adapter, so that the
            // right task is looked up.
            val index = getWrappedPosition(activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!, activity.adapter, viewHolder.adapterPosition)
            // getOrNull turns an index outside the list into a null id, and then no sort request
            // is sent.
            movedTaskId = activity.adapter.getOrNull(index)?.id?.toString()
        }
    }

    // Runs when the row is let go, after the adapter has already been reordered by the moves.
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        activity.actionState = 0
        // The new order is the adapter's current list of task ids, wrapped in TaskSortBean and
        // sent in full under this stage's id, together with the moved task's id.
        movedTaskId?.let { id ->
            activity.presenter.onSortTaskList(activity.stageId, id, activity.adapter.map { TaskSortBean(it.id.toString()) })
        }
        // Cleared so that a later clearView without a drag does not send the order again.
        movedTaskId = null
    }
})

/** -5 network error (retry), -2 no tasks, -3 blank; the content is the task list plus the footer. */
internal fun statusWrapperFor(activity: TaskListActivity) = StatusWrapper<CacheViewHolder>().apply {
    // The status holders are created against this RecyclerView as their parent.
    val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
    // The content layer is activity.adapter with activity.footer appended under key 2. The status
    // views below replace this whole layer when a status is shown.
    setClient(HeaderAndFooterWrapper<CacheViewHolder>().apply {
        setClient(activity.adapter)
        addFooter(2, activity.footer)
    })
    addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, activity.getString(R.string.icon_network_error))
        containerView.findViewById<TextView>(R.id.txtActionMessage).text = activity.getString(R.string.network_error)
        containerView.findViewById<Button>(R.id.txtAction).apply {
            text = activity.getString(R.string.retry_loading)
            // Retrying reloads the task list through the presenter.
            singleClick { activity.presenter.getTaskList() }
        }
    })
    addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无任务"
    })
    // Status -3 is an empty Space view, which shows nothing.
    addStatusView(-3, CacheViewHolder(Space(activity)))
}

/**
 * Gives every child view 12 dp on the left and right and 10 dp on top, with nothing below. The
 * offsets apply to footer and status views too, because the view type is not checked.
 */
internal fun itemDecorationForTaskList() = object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(WindowUtils.dip2Px(12f), WindowUtils.dip2Px(10f), WindowUtils.dip2Px(12f), 0)
    }
}

/** The more menu: rename or delete the stage, as permitted. */
internal fun moreActionClickListener(activity: TaskListActivity): (View) -> Unit = { anchor ->
    BottomActionPopupWindow(activity).apply {
        // The item list is cleared and refilled on each tap, so only the currently granted actions
        // appear. With neither permission, only the cancel entry is left.
        setCancel("取消")
        items.clear()
        if (Permissions.hasWritePermission(activity.projectId, "RENAME_STAGE")) items.add("重命名")
        if (Permissions.hasWritePermission(activity.projectId, "DELETE_STAGE")) items.add("删除")
        // The chosen item is matched by its text rather than its position, because which items are
        // present depends on permissions.
        setItemCheckedListener { position ->
            when (items[position]) {
                "重命名" -> activity.startActivityWithTransition(
                    RenameActivity.open(activity, activity.findViewById<TextView>(R.id.iftTitle).text.toString()), TaskListActivity.REQUEST_RENAME)
                "删除" -> activity.showDeleteDialog(activity.stageId)
            }
        }
        // The popup is anchored to the view that was tapped.
        show(anchor)
    }
}
