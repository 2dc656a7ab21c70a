/*
 * Shared map from type to its automatic-numbering flag; autoRule overwrites any earlier value.
 */
package com.sysator.cicada.insert.autonumber

object AutoNumberRule {

    var isAutoUseNumberMap: MutableMap<Int, Boolean> = mutableMapOf()

    fun autoRule(type: Int, haseRule: Boolean) {
        isAutoUseNumberMap[type] = haseRule
    }
}
