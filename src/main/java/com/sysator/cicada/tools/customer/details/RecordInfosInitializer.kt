/*
 * Returns a new empty record list each time it is invoked, so no instance is shared.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.tools.customer.RecordInfo

internal object RecordInfosInitializer : () -> ArrayList<RecordInfo> {
    override fun invoke(): ArrayList<RecordInfo> {
        return arrayListOf(

        )
    }
}
