/*
 * Receipt entry read by Gson from income_money, pay_type_id and pay_type_name, with a status
 * field. Its display name is the pay type name, or "无" when that name is null or empty.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName

class ReceiptInfo : Receipt() {

    val id: String = ""

    override fun fname(): String {
        return useTypeName?.takeIf { it.isNotEmpty() } ?: "无"
    }

    @SerializedName("income_money")
    var amount: String? = null
        private set

    override var status: Int = 0

    @SerializedName("pay_type_id")
    private var type: String? = null

    @SerializedName("pay_type_name")
    private var useTypeName: String? = null
}
