/*
 * Holds two money amounts as strings; each stays null when its JSON key is missing.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class FinanceMoney(
    /*已签约钱数 (元)*/
    @SerializedName("contracts_money")
    val contractMoney: String? = null,
    /*可签约钱数 (元)*/
    @SerializedName("need_money")
    val needMoney: String? = null
)
