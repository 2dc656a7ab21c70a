/*
 * Holds the user's input for a penalty-interest calculation, with Parcelable code generated by
 * @Parcelize, and offers the five rate types the input can pick from.
 */
package com.sysator.cicada.tools.calculator.penalsum

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime

/**
 * 判罚利息
 * @property amount String? 金额
 * @property rateType Rate 利率类型
 * @property startTime DateTime 起始时间
 * @property rate String? 利率
 * @constructor
 */
 @Parcelize
 data class PenalSum(
    var amount: String? = null,
    var rateType: Rate = PenalSum.DEFAULT_DAILY,
    var startTime: DateTime = DateTime.now(),
    var rate: String? = null,
    var multiper: String? = "1",
    var endTime: DateTime? = null
) : Parcelable
{
    companion object {
        val DEFAULT_DAILY = Rate("1", "日利率")
        val DEFAULT_MONTH = Rate("2", "月利率")
        val DEFAULT_YEAR = Rate("3", "年利率")
        val DEFAULT_BANK = Rate("4", "人民银行同期利率")
        val DEFAULT_LPR = Rate("5", "贷款市场报价利率")

        /**
         * Builds a new list on each call, ordered daily, monthly, yearly, central bank, LPR. It
         * reuses the constant instances, including the DEFAULT_DAILY used as rateType's default.
         */
        fun getRateTypes(): List<Rate> = arrayListOf(DEFAULT_DAILY, DEFAULT_MONTH, DEFAULT_YEAR,
            DEFAULT_BANK,
                    DEFAULT_LPR
        )
    }
}
