/*
 * Condition tree node: child holds nested nodes, hasChild reads the key hsaChild, and isOpen,
 * level and addId have defaults.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName

class ChildCondition(var id: String, @SerializedName("cond") val name: String, val num: Int = 0, @SerializedName("hsaChild") val hasChild: Boolean = false, var child: ArrayList<ChildCondition>? = null, var isOpen: Boolean = false, var level: Int = 0, var addId: String = "0")
