package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * Law-firm finance overview: contract count, amounts and the income trend.
 */
data class FinanceOverviewBean(
    @SerializedName(value = "contractInfo", alternate = ["contract_info"])
    val contractInfo: ContractInfo? = null,
    @SerializedName(value = "financeMoney", alternate = ["finance_money"])
    val financeMoney: FinanceMoney? = null,
    @SerializedName(value = "incomeList", alternate = ["income_list"])
    val incomeList: ArrayList<IncomeTrend>? = null
)
