/*
 * Name-value pair with a hint and optional nested child pairs.
 */
package com.sysator.cicada.bean

class CaseResourceKeyValue(
    var name: String? = null,
    var value: String? = null,
    var hint:String? = null,
    var listContent: List<CaseResourceKeyValue>? = null
)
