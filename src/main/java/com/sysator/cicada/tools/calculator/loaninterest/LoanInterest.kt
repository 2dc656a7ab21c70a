/*
 * Holds the inputs of one loan calculation and flattens them to and from an Android Parcel. The
 * inputs are nullable strings plus chosen type, rate and payment-method objects. The companion
 * supplies the defaults and fixed option lists: five loan types, two payment methods, and preset
 * fund and commercial rate tiers. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so the two change together.
 */
package com.sysator.cicada.tools.calculator.loaninterest

import android.os.Parcel
import android.os.Parcelable

data class LoanInterest(
    var commercialAmount: String? =null,
    var fundAmount: String? =null,
    var loanType: LoanType = TYPE_HOUSE_FUND,
    var fundRate: Rate = FUND_RATE_100,
    var commercialRate: Rate = COMMERCIAL_RATE_100,
    var year : String? = "30",
    var paymentMethod: PaymentMethod = METHOD_1,
    var basePoint: String? = "0",
    var lprRate: Double? = 3.67
) : Parcelable {
    /**
     * Read order mirrors writeToParcel, and the nested objects are rebuilt through their own
     * CREATORs. The final int is a presence flag, so a 0 gives a null lprRate without reading a
     * double.
     */
    constructor(p: Parcel) : this(
        p.readString(),
        p.readString(),
        LoanType.CREATOR.createFromParcel(p),
        Rate.CREATOR.createFromParcel(p),
        Rate.CREATOR.createFromParcel(p),
        p.readString(),
        PaymentMethod.CREATOR.createFromParcel(p),
        p.readString(),
        if (p.readInt() == 0) null else p.readDouble()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dist: Parcel, flags: Int) {
        dist.run {
            writeString(commercialAmount)
            writeString(fundAmount)
            loanType.writeToParcel(this, 0)
            fundRate.writeToParcel(this, 0)
            commercialRate.writeToParcel(this, 0)
            writeString(year)
            paymentMethod.writeToParcel(this, 0)
            writeString(basePoint)
            // A Parcel has no nullable double, so an int marks presence first: an lprRate of 3.67
            // is written as 1 then 3.67, and null as just 0.
            if(lprRate==null){
                writeInt(0)
            }else{
                writeInt(1)
                writeDouble(lprRate!!)
            }

        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoanInterest> {
            override fun createFromParcel(p: Parcel): LoanInterest = LoanInterest(p)
            override fun newArray(s: Int): Array<out LoanInterest?> = arrayOfNulls(s)
        }

        val METHOD_1 = PaymentMethod(1, "等额本金")
        val METHOD_2 = PaymentMethod(0,"等额本息")
        /**
         * Companion properties initialize in declaration order, so an eager array here would
         * capture the TYPE_ constants below while they are still null; lazy defers building it to
         * first use.
         */
        val loanTypes: Array<LoanType> by lazy {
            arrayOf(
                TYPE_HOUSE_FUND,
                TYPE_HOUSE_COMMERCIAL,
                TYPE_HOUSE_COMPONENT,
                TYPE_MORTGAGE,
                TYPE_CREDIT
            )
        }
        val TYPE_HOUSE_FUND = LoanType(1, "房贷-公积金")
        val TYPE_HOUSE_COMMERCIAL = LoanType(2, "房贷-商业贷款")
        val TYPE_HOUSE_COMPONENT = LoanType(3, "房贷-组合贷")
        val TYPE_MORTGAGE = LoanType(4, "抵押贷款")
        val TYPE_CREDIT = LoanType(5, "信用贷款")
//        公积金
        val FUND_RATE_100 = Rate(name="最新基准利率", rate = "3.25", lowRate = "2.75")
        val FUND_RATE_070 = Rate(name="最新基准利率7折", rate = "2.275", lowRate = "1.925")
        val FUND_RATE_085 = Rate(name="最新基准利率8.5折", rate = "2.7625", lowRate = "2.3375")
        val FUND_RATE_110 = Rate(name="最新基准利率1.1倍", rate = "3.575", lowRate = "3.025")
        val FUND_RATE_120 = Rate(name="最新基准利率1.2倍", rate = "3.90", lowRate = "3.3")


//        商贷
        val COMMERCIAL_RATE_1001 =
            Rate(name="最新贷款市场报价利率", rate = "4.65", middleRate = "3.85", lowRate = "3.85")
        /**
         * The commercial tiers scale all three numbers of this base, e.g. the 1.1 tier holds 4.9 ×
         * 1.1 = 5.39, 4.75 × 1.1 = 5.225 and 4.35 × 1.1 = 4.785.
         */
        val COMMERCIAL_RATE_100 = Rate(name="最新基准利率", rate = "4.9", middleRate = "4.75", lowRate = "4.35")
        val COMMERCIAL_RATE_070 =
            Rate(name="最新基准利率7折", rate = "3.43", middleRate = "3.325", lowRate = "3.045")
        val COMMERCIAL_RATE_075 =
            Rate(name="最新基准利率7.5折", rate = "3.675", middleRate = "3.5625", lowRate = "3.2625")
        val COMMERCIAL_RATE_080 =
            Rate(name="最新基准利率8.0折", rate = "3.92", middleRate = "3.8", lowRate = "3.48")
        val COMMERCIAL_RATE_085 =
            Rate(name="最新基准利率8.5折", rate = "4.165", middleRate = "4.0375", lowRate = "3.6975")
        val COMMERCIAL_RATE_090 =
            Rate(name="最新基准利率9.0折", rate = "4.41", middleRate = "4.275", lowRate = "3.915")
        val COMMERCIAL_RATE_095 =
            Rate(name="最新基准利率9.5折", rate = "4.655", middleRate = "4.5125", lowRate = "4.1325")
        val COMMERCIAL_RATE_110 =
            Rate(name="最新基准利率1.1倍", rate = "5.39", middleRate = "5.225", lowRate = "4.785")
        val COMMERCIAL_RATE_120 =
            Rate(name="最新基准利率1.2倍", rate = "5.88", middleRate = "5.7", lowRate = "5.22")
        val COMMERCIAL_RATE_130 =
            Rate(name="最新基准利率1.3倍", rate = "6.37", middleRate = "6.175", lowRate = "5.655")

    }
}
