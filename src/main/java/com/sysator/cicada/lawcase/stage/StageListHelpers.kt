/*
 * Supplies the parts of StageListFragment's stage list: the row adapter, drag-to-reorder, row
 * spacing, listeners for the add-stage dialog and the status view actions. A drag sets
 * fragment.actionState to 1 while a row is held and back to 0 on release. If any move happened,
 * every bean's sort is renumbered from its new index and the whole list goes to the presenter. The
 * dialog listeners share one CacheViewHolder that holds editFileName and txtPositive.
 */
package com.sysator.cicada.lawcase.stage

import android.content.DialogInterface
import android.graphics.Rect
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.touchevent.MutableListAdapterImpl
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.bean.CaseStageBean
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.lawcase.stage.task.TaskListActivity
import com.sysator.cicada.lawcase.template.TemplateActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils

/** Stage rows: name and "done/total" task count; a tap opens the stage's tasks. */
class StageListAdapter(private val fragment: StageListFragment) : AutoRefreshAdapter<CacheViewHolder, CaseStageBean>() {
    /**
     * Every stage row has type 0, which the drag helper's drop check below relies on.
     */
    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(fragment.layoutInflater.inflate(R.layout.item_stage_list, parent, false))
        holder.itemView.singleClick {
            // Finds the row by identity with the bean stored in the tag at bind time. If the bean
            // is gone after a refresh, index is -1 and the tap is ignored.
            val index = indexOfFirst { bean -> bean === holder.itemView.tag }
            if (index >= 0) fragment.startActivityWithTransition(
                TaskListActivity.open(fragment.activityOrThrowable, fragment.projectId, fragment.projectScope, this[index].id), 3)
        }
        return holder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = this[position]
        // The bean is kept on the view so the click handler can find it.
        holder.itemView.tag = bean
        holder.containerView.findViewById<TextView>(R.id.tv_stage_name).text = bean.name
        // For example, complete 2 and total 5 show "2/5".
        holder.containerView.findViewById<TextView>(R.id.tv_task_num).text = "${bean.complete}/${bean.total}"
    }
}

/** Drag to reorder stages; the new order is sent when the drag ends. */
class StageItemTouchHelper(fragment: StageListFragment) : ItemTouchHelper(object : MutableListAdapterImpl(UP or DOWN, 0) {
    /**
     * Records whether any move happened during the current drag.
     */
    private var moved = false

    init {
        // Only vertical dragging is enabled, so rows cannot be swiped.
        setSwipeEnable(false)
        // Only holders of view type 0 can be dropped onto.
        setCanDragOver { _, _, target -> target.itemViewType == 0 }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        super.onMove(recyclerView, viewHolder, target).also { if (it) moved = true }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ACTION_STATE_DRAG) fragment.actionState = 1
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        fragment.actionState = 0
        // A drag that moved nothing sends nothing.
        if (moved) {
            moved = false
            // Renumbers from the new order. Moving the third row to the top gives it sort 0 and
            // the other two 1 and 2.
            fragment.adapter.forEachIndexed { i, bean -> bean.sort = i }
            // A copy of the whole list is sent, not just the moved row.
            fragment.presenter.onChangeStageListOrder(fragment.adapter.toList())
        }
    }
})

class StageListItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 12dp on both sides and 10dp above each row, including the first, with no bottom space.
        outRect.set(WindowUtils.dip2Px(12f), WindowUtils.dip2Px(10f), WindowUtils.dip2Px(12f), 0)
    }
}

class ShowStageListCondition(private val list: List<CaseStageBean>) : (CacheViewHolder) -> Boolean {
    /**
     * Ignores the holder and answers whether the given list is empty when called.
     */
    override fun invoke(holder: CacheViewHolder) = list.isEmpty()
}

class EditDialogDismissListener(private val holder: CacheViewHolder) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Closes the keyboard of the name field when the dialog goes away.
        holder.containerView.findViewById<EditText>(R.id.editFileName).closeInputMethod()
    }
}

/** Enables the confirm button only while the name is not blank. */
class EditNameWatcher(private val holder: CacheViewHolder) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        // A name of only spaces counts as blank and keeps confirm disabled.
        holder.containerView.findViewById<View>(R.id.txtPositive).isEnabled = s.isNotBlank()
    }
}

class PositiveClickHandler(private val holder: CacheViewHolder, private val fragment: StageListFragment,
                           private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(v: View) {
        val name = holder.containerView.findViewById<EditText>(R.id.editFileName).text.toString().trim()
        // The text is checked again after trimming; an empty name shows a toast and keeps the
        // dialog open.
        if (name.isEmpty()) {
            ToastUtils.showToast("请输入阶段名")
            return
        }
        // The keyboard is closed before the stage is sent and the dialog dismissed.
        v.closeInputMethod()
        fragment.presenter.onAddNewCaseStage(name)
        dialog.dismiss()
    }
}

class EditDialogRunnable(private val holder: CacheViewHolder) : Runnable {
    override fun run() {
        // Focus is requested first so the keyboard opens on the name field.
        holder.containerView.findViewById<EditText>(R.id.editFileName).apply { requestFocus() }.openInputMethod()
    }
}

class RetryClickListener(private val wrapperFactory: StageListStatusWrapper) : (View) -> Unit {
    override fun invoke(v: View) {
        // Shows the -3 status without clearing rows, then reloads.
        wrapperFactory.fragment.showStatusIf(-3, false)
        wrapperFactory.fragment.presenter.onRefresh()
    }
}

class ChooseTemplateClickListener(private val wrapperFactory: StageListStatusWrapper) : (View) -> Unit {
    override fun invoke(v: View) {
        val fragment = wrapperFactory.fragment
        // Opens the template screen for this project and scope.
        fragment.startActivityWithTransition(TemplateActivity.open(fragment.activityOrThrowable, fragment.projectId, fragment.projectScope))
    }
}
