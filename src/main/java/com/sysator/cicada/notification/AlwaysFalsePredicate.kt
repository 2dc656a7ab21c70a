/*
 * Predicate that rejects every view holder, returning false whatever its argument is.
 */
package com.sysator.cicada.notification

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal object AlwaysFalsePredicate : Function1<CacheViewHolder, Boolean> {

    override fun invoke(it: CacheViewHolder): Boolean {
        return false
    }
}
