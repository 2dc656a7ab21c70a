/*
 * Gson-mapped search condition holding key, type, "cn" display name, a child flag read from JSON
 * field "hsaChild", and its child conditions.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName

class TopLevelCondition(val key: String, val type: String, @SerializedName("cn") val name: String, @SerializedName("hsaChild") val hasChild: Boolean, val child: ArrayList<ChildCondition>)
