/*
 * Declares the deadline-screen presenter. The view reports start-time clicks, deadline-type and
 * subclass changes, resets and calculate requests. The view also reads back option lists and the
 * current selections. Deadline types are passed around as Boolean-String-String triples.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenter

interface IDeadlinePresenter : BasePresenter {
    fun onStartTimeClicked(requestCode: String)
    fun getSubclassList(): List<String>
    fun getDeadlineTypeList(): List<Triple<Boolean, String, String>>
    fun onDeadlineTypeChanged(selected: Triple<Boolean, String, String>)
    fun getZipType(): Triple<Int, String, Int>
    fun getSelectedDeadline(): Triple<Boolean, String, String>
    fun onReset()
    fun getSubclass(): String

    fun onCalculate(requestCode: String)
    fun onSubclassChanged(subclass: String)
}
