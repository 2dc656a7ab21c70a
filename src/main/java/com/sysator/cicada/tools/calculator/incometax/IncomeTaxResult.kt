/*
 * Carries the income tax result as nullable strings. For Gson, SerializedName maps JSON keys such
 * as tax and tax_amount_payable onto fields, and finalIncome also reads befor_tax_income.
 */
package com.sysator.cicada.tools.calculator.incometax

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.calculator.CalculateResult

@Parcelize
data class IncomeTaxResult(
    val taxable: String? = null,  // 应纳税所得额
    @SerializedName("tax")
    val rate: String? = null,  // 税率
    val deduct: String? = null,  // 速算扣除数
    @SerializedName("tax_amount_payable")
    val taxAmount: String? = null,  // 应纳税额
    @SerializedName(
        value = "after_tax_income",
        alternate = ["befor_tax_income"]
    )
    val finalIncome: String? = null  // 税后/税前收入
) : CalculateResult, Parcelable
