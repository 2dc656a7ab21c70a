/*
 * On click, shows the users of an approval record in ProjectMemberNoOperationActivity. The list is
 * first converted by the adapter's MemberBeanToChilden together with the view holder. A null or
 * empty users list does nothing.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity

class RecordUsersClickListener : (View) -> Unit {
    private val record: FinanceApproveRecord
    private val adapter: FinanceApprovalContentAdapter
    private val holder: CacheViewHolder

    constructor (record: FinanceApproveRecord,
                 adapter: FinanceApprovalContentAdapter,
                 holder: CacheViewHolder) : super() {
        this.record = record
        this.adapter = adapter
        this.holder = holder
    }

    override fun invoke(it: View) {
        record.users?.run {
            if (this.isNotEmpty()) {
                val users = adapter.MemberBeanToChilden(this, holder)
                adapter.mContext.startActivity(ProjectMemberNoOperationActivity.open(adapter.mContext, users))
            }
        }

    }

}
