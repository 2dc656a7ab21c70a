/*
 * Popup selection callback that takes the checked index, fetches the role at that position and
 * hands it to the adapter's updateSelectRole.
 */
package com.sysator.cicada.tools.customer.edit

import com.sysator.cicada.bean.IdentificationBean

internal class ViewHolderRoleSelectedCallback(
        private val outer: ViewHolderRolePickerClick,
        private val sourceRoleList: ArrayList<IdentificationBean>) : (Int) -> Unit {
    override fun invoke(checkedIndex: Int) {
        outer.adapter.updateSelectRole(sourceRoleList[checkedIndex])
    }
}
