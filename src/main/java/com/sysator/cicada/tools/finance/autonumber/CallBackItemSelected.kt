/*
 * Contract for receiving the CaseNumberInfo a user has chosen from a list.
 */
package com.sysator.cicada.tools.finance.autonumber

import com.sysator.cicada.tools.approval.create.CaseNumberInfo

interface CallBackItemSelected {
    fun onItemSelected(selectAutoNumber: CaseNumberInfo)
}
