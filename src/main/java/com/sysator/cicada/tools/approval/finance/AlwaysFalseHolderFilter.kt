/*
 * Holder predicate that rejects every CacheViewHolder, returning false whatever the holder's
 * state.
 */
package com.sysator.cicada.tools.approval.finance

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal object AlwaysFalseHolderFilter : (CacheViewHolder) -> Boolean {
    override fun invoke(view: CacheViewHolder): Boolean {
        return false
    }

}
