/*
 * Returns a new list of the two tab titles, in display order, on each call.
 */
package com.sysator.cicada.tools.customer.details

internal object TabTitlesInitializer : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {
        return arrayListOf("情况记录", "联系人")
    }
}
