/*
 * Does the same as RecordUsersClickListener: on click, a non-empty users list of the record is
 * converted through the adapter with the holder and opened in ProjectMemberNoOperationActivity.
 * Here this@run names the same users list as this.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity

class RecordUsersClickListener2 : (View) -> Unit {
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
                val users = adapter.MemberBeanToChilden(this@run, holder)
                adapter.mContext.startActivity(ProjectMemberNoOperationActivity.open(adapter.mContext, users))
            }
        }

    }

}
