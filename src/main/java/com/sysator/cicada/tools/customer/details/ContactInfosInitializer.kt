/*
 * Supplies a new empty contact list each time it is invoked, so no instance is shared.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.tools.customer.ContactsInfoBean

internal object ContactInfosInitializer : () -> ArrayList<ContactsInfoBean> {
    override fun invoke(): ArrayList<ContactsInfoBean> {
        return arrayListOf(

        )
    }
}
