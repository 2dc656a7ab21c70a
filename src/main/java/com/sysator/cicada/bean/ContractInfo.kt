/*
 * Holds a contract number from JSON key contract_number, defaulting to null.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class ContractInfo(
    @SerializedName("contract_number")
    val contractNumber: Int? = null
)
