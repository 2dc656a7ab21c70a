/*
 * Callback that takes a remark and asks the list presenter to set the record's approval state to
 * 2, using an empty id when the id is null.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.cooperate.entity.ApprovalRecordV2

internal class ApprovalStateChange(private val record: ApprovalRecordV2, private val handler: PassClickHandler) : (String) -> Unit {
    override fun invoke(remark: String) {
        handler.owner.factory.fragment.listPresenter.onChangeApprovalState(
            record.id ?: "", 2, remark
        )
    }
}
