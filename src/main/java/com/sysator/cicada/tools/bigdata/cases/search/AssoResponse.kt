/*
 * Gson maps JSON type_name to name, and data may be null.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import com.google.gson.annotations.SerializedName

class AssoResponse(@SerializedName("type_name") val name: String, val data: Array<AssoWord>?)
