/*
 * Click handlers and a row spacing for the approval detail screen. Every handler reads state from
 * ApprovalDetailV2Activity and sends the action to its presenter. Pass and reject first open
 * FinanceRejectDialog for a remark, and the presenter call runs only from that dialog's callback.
 * Recall runs with no dialog.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.utils.WindowUtils

/** Pass: a project creation asks for the project number first (onPassProjectInfoLoaded), others only for a remark. */
class PassClick(private val activity: ApprovalDetailV2Activity) : ((View) -> Unit) {
    override fun invoke(view: View) {
        // Project-creation approvals skip the remark dialog here: the presenter loads project type
        // info for the id parsed from the callback, and the flow continues from there.
        if (activity.approvalDetail?.approvalType == ApprovalType.CREATE_PROJECT.type) {
            activity.presenter.loadProjectTypeInfo(activity.parseProjectIdFromCallBack())
            return
        }
        val a = activity
        FinanceRejectDialog.newInstance("通过审批").apply {
            // Status 2 is "passed" in ApprovalDetailV2's status codes; the remark typed in the
            // dialog is passed on as it.
            callback = { a.presenter.passApproval(a.approvalId, 2, it) }
        }.show(activity.supportFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }
}

class RejectClick(private val activity: ApprovalDetailV2Activity) : ((View) -> Unit) {
    override fun invoke(view: View) {
        val a = activity
        FinanceRejectDialog.newInstance("驳回审批").apply {
            // Status 3 is "rejected" in the same status codes.
            callback = { a.presenter.rejectApproval(a.approvalId, 3, it) }
        }.show(activity.supportFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }
}

class RecallClick(private val activity: ApprovalDetailV2Activity) : ((View) -> Unit) {
    override fun invoke(view: View) = activity.presenter.recallApproval(activity.approvalId)
}

class FinanceRejectCallback(private val activity: ApprovalDetailV2Activity) : ((String) -> Unit) {
    override fun invoke(remark: String) =
        activity.presenter.rejectFinanceOperate(remark, activity.financeContentBean, activity.financeType)
}

class EmptyConflictClick : ((View) -> Unit) {
    /**
     * Does nothing, for places that need a click handler but no action.
     */
    override fun invoke(view: View) {}
}

class ApprovalTrailItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each row except the first gets a 10dp top gap, so position 0 sits flush and later rows
        // are spaced.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = WindowUtils.dip2Px(10f)
    }
}
