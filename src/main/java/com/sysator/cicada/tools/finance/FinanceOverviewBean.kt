/*
 * Holds a finance summary as Gson reads it. Money totals and the stamp total arrive as strings,
 * while per-category record counts arrive as integers, each bound to its JSON key by
 * SerializedName.
 */
package com.sysator.cicada.tools.finance

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON leaves its field null or 0, since Gson fills fields without Kotlin's
 * null checks.
 */
data class FinanceOverviewBean(
    @SerializedName(value = "contracts_money")
    val contractAmount: String,
    @SerializedName(value = "income_money")
    val receivedAmount: String,
    @SerializedName(value = "need_money")
    val dueInAmount: String,
    @SerializedName(value = "expend_money")
    val expendAmount: String,
    @SerializedName(value = "invoice_money")
    val invoiceAmount: String,
    @SerializedName(value = "stamp_number")
    val stampTotalCount: String,
    @SerializedName(value = "contract")
    val contractCount: Int,
    @SerializedName(value = "stamp")
    val stampCount: Int,
    @SerializedName(value = "income")
    val receiptCount: Int,
    @SerializedName(value = "expend")
    val expendCount: Int,
    @SerializedName(value = "invoice")
    val invoiceCount: Int
)
