/*
 * Binds the adapter's recyclerView property as a mutable property reference, so get and set read
 * and write it directly on the receiver adapter through the getter named in the JVM descriptor.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.MutablePropertyReference0Impl

class CheckPersonNameValidRecyclerViewReference (receiver: CreateOrEditCustomerAdapter)
    : MutablePropertyReference0Impl(receiver, CreateOrEditCustomerAdapter::class.java, "recyclerView",
    "getRecyclerView()Landroidx/recyclerview/widget/RecyclerView;", 0) {
    override fun get() = (receiver as CreateOrEditCustomerAdapter).recyclerView
    /**
     * A null or non-RecyclerView value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as CreateOrEditCustomerAdapter).recyclerView = value as RecyclerView
    }
}
