/*
 * A smaller Stamp model filled by Gson. fname() returns the stamp type name, or a fixed
 * placeholder label when that name is null or empty.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName

class StampInfo : Stamp() {
    override var status = 0
    @SerializedName("stamp_number") val number = ""
    val id = ""

    @SerializedName("stamp_type_id") var type: String? = null
    @SerializedName("stamp_type_name") var stampTypeName: String? = null
    @SerializedName("stamp_count") val count: Int? = null

    override fun fname(): String {
        return stampTypeName?.takeIf { it.isNotEmpty() } ?: "无"
    }
}
