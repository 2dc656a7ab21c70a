/*
 * Lighter contract list entry that Gson fills with id, name, status and contract_money; fname()
 * reports the name.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName

class ContractInfo : Contract() {
    override var status: Int = 0
    val id: String = ""
    val name: String = ""

    @SerializedName("contract_money")
    val amount: String = ""
    override fun fname(): String {
        return name
    }
}
