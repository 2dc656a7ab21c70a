/*
 * Holder predicate that returns the fixed answer given at construction for every holder.
 */
package com.sysator.cicada.tools.approval.finance

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class ForceHolderFilter(private val force: Boolean) : (CacheViewHolder) -> Boolean {
    override fun invoke(view: CacheViewHolder): Boolean {
        return force
    }

}
