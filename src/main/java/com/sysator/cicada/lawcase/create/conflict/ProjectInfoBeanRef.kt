/*
 * Exposes the presenter's conflictBean as a Kotlin mutable property reference, casting the held
 * receiver to ConflictPresenter for get and set and reporting the property's name, owning class
 * and signature for reflection.
 */
package com.sysator.cicada.lawcase.create.conflict

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to [ConflictPresenter.conflictBean].
 */
internal class ProjectInfoBeanRef(presenter: ConflictPresenter) : MutablePropertyReference0(presenter) {
    /**
     * A null or non-ConflictBean value fails the cast, so only a real ConflictBean is ever stored.
     */
    override fun set(value: Any?) {
        (receiver as ConflictPresenter).conflictBean = value as ConflictBean
    }

    /**
     * Reading before a result has arrived throws, since the field is lateinit.
     */
    override fun get(): Any? = (receiver as ConflictPresenter).conflictBean

    override val name get() = "conflictBean"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ConflictPresenter::class.java)
    override fun getSignature() = "getConflictBean()Lcom/sysator/cicada/lawcase/create/conflict/ConflictBean;"
}
