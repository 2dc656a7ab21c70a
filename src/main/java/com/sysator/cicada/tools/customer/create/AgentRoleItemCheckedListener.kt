/*
 * Passes the chosen popup index to the adapter together with the role at that index.
 */
package com.sysator.cicada.tools.customer.create

import com.sysator.cicada.bean.IdentificationBean

class AgentRoleItemCheckedListener(
        private val adapter: CreateCustomerAdapter,
        private val sourceRoleList: ArrayList<IdentificationBean>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The index must lie within sourceRoleList, or this lookup throws.
        adapter.updateSelectRole(index, sourceRoleList[index])
    }
}
