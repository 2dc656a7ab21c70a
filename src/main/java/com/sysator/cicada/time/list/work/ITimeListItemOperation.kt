/*
 * Callback through which the time list adapter reports taps on an entry's operation menu.
 */
package com.sysator.cicada.time.list.work

interface ITimeListItemOperation {
    fun clickTimeOperation(groupPosition: Int, childPosition: Int, isOwner: Boolean,isSupper:Boolean)
}
