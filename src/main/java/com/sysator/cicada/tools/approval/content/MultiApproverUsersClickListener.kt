/*
 * A click handler for approval record rows, built only through multiApproverClickListener because
 * the class is private. A click converts the record's users through the adapter, together with the
 * holder, and opens ProjectMemberNoOperationActivity with them. A record with null or empty users
 * does nothing.
 */
package com.sysator.cicada.tools.approval.content

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.tools.approval.ApprovalRecordBean

private class MultiApproverUsersClickListener(
    private val record: ApprovalRecordBean,
    private val adapter: ApprovalContentAdapter,
    private val holder: CacheViewHolder,
    private val hideState: Boolean
) : (View) -> Unit {
    override fun invoke(p1: View) {
        // The member list opens only when users is non-null and non-empty. Otherwise the click
        // does nothing.
        record.users?.let {
            if (it.isNotEmpty()) {
                // MemberBeanToChilden builds the activity's input from the users and this row's
                // holder.
                adapter.mContext.startActivity(
                    ProjectMemberNoOperationActivity.open(
                        adapter.mContext,
                        adapter.MemberBeanToChilden(it, holder)
                    )
                )
            } else null
        }
    }
}

internal fun multiApproverClickListener(processBean: ApprovalRecordBean, adapter: ApprovalContentAdapter, holder: CacheViewHolder,
                                        isNextNodeSkipped: Boolean): (View) -> Unit =
    MultiApproverUsersClickListener(processBean, adapter, holder, isNextNodeSkipped)
