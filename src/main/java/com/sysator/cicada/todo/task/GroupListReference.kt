/*
 * Hand-built mutable property reference that reads and writes a fragment's groupList through the
 * receiver captured at construction.
 */
package com.sysator.cicada.todo.task

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * class for reference of [TaskModeFragment.groupList] property
 */
internal class GroupListReference(fragment: TaskModeFragment) :
	MutablePropertyReference0(fragment) {
	
	override fun get(): Any?  = (receiver as TaskModeFragment).groupList
	
	/**
	 * The incoming value is cast unchecked, so a value that is not an ArrayList fails with
	 * ClassCastException.
	 */
	override fun set(value: Any?) {
		(receiver as TaskModeFragment).groupList = value as ArrayList<String>
	}
	
	override val name: String get() = "groupList"
	
	override fun getOwner(): KDeclarationContainer =
		Reflection.getOrCreateKotlinClass(TaskModeFragment::class.java)
	
	/**
	 * JVM signature of the getter backing the property.
	 */
	override fun getSignature(): String = "getGroupList()Ljava/util/ArrayList;"
	
}
