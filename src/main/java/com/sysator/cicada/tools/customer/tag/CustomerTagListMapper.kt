/*
 * Converts a list of single items into customer tags, skipping disabled items and keeping the rest
 * in their original order.
 */
package com.sysator.cicada.tools.customer.tag

import com.sysator.cicada.tools.finance.single.SingleItemBean
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object CustomerTagListMapper : Function<ArrayList<SingleItemBean>, Flowable<ArrayList<CustomerTagBean>>> {
    override fun apply(it: ArrayList<SingleItemBean>): Flowable<ArrayList<CustomerTagBean>> {
        val result = arrayListOf<CustomerTagBean>()
        for (item in it) {
            if (!item.isDisable) {
                result.add(CustomerTagBean(item.id, item.name))
            }
        }
        // The whole filtered list, possibly empty, is emitted once, so flatMap yields exactly one
        // list per response.
        return Flowable.just(result)
    }

}
