/*
 * Exposes the adapter's recyclerView property as a mutable property reference bound to one
 * CreateCustomerAdapter, so code can read or assign that property through the Kotlin
 * property-reference interface.
 */
package com.sysator.cicada.tools.customer.create

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class CheckPersonNameValidRecyclerViewReference(adapter: CreateCustomerAdapter) :
    MutablePropertyReference0(adapter) {
    override fun get(): Any? {
        return (this.receiver as CreateCustomerAdapter).recyclerView
    }

    /**
     * The value is cast with as, so null or anything that is not a RecyclerView makes this throw
     * instead of assigning.
     */
    override fun set(value: Any?) {
        (this.receiver as CreateCustomerAdapter).recyclerView = value as RecyclerView
    }

    override val name: String get() {
        return "recyclerView"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CreateCustomerAdapter::class.java)
    }

    /**
     * This JVM getter signature names the getter and its return type, and should stay in step with
     * the property.
     */
    override fun getSignature(): String {
        return "getRecyclerView()Landroidx/recyclerview/widget/RecyclerView;"
    }
}
