/*
 * Holds the income tax calculator's input as a parcelable data class whose amounts stay as
 * strings. The defaults are income type 1, METHOD_PRE, a null amount and "0" for the other
 * figures. The companion gives the two method codes and the nine income types.
 */
package com.sysator.cicada.tools.calculator.incometax

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class IncomeTax(
    var incomeType: IncomeType = TYPE_1,
    var calMethod: Int = METHOD_PRE,  // 计算方法（0-前置，1-后置）
    var amount: String? = null,
    var socialSecurity: String? = "0",
    var freeAmount: String? = "0",  // 减除费用
    var originalAmount: String? = "0",
    var reasonableFee: String? = "0",
    var costingLoss: String? = "0"
) : Parcelable {

    companion object {

        const val METHOD_PRE = 0  // 前置
        const val METHOD_POST = 1  // 后置

        val TYPE_1 = IncomeType("1", "工资、薪金所得(月薪)")
        val TYPE_2 = IncomeType("2", "劳务报酬所得")
        val TYPE_3 = IncomeType("3", "稿酬所得")
        val TYPE_4 = IncomeType("4", "特许权使用费所得")
        val TYPE_5 = IncomeType("5", "经营所得")
        val TYPE_6 = IncomeType("6", "利息、股息、红利所得")
        val TYPE_7 = IncomeType("7", "财产租赁所得")
        val TYPE_8 = IncomeType("8", "财产转让所得")
        val TYPE_9 = IncomeType("9", "偶然所得")

        /**
         * A getter, so each read returns a new list holding the same nine IncomeType instances in
         * TYPE_1 to TYPE_9 order.
         */
        val incomeTypes: ArrayList<IncomeType>
            get() = arrayListOf(
                TYPE_1,
                TYPE_2,
                TYPE_3,
                TYPE_4,
                TYPE_5,
                TYPE_6,
                TYPE_7,
                TYPE_8,
                TYPE_9
            )
    }
}
