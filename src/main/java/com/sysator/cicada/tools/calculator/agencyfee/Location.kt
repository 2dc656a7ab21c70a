/*
 * Describes a region by id, display name and phonetic initials, with a fixed set of provinces and
 * municipalities as companion constants. getLocations groups them under letter keys plus a "0"
 * group, and locations flattens the letter groups once into a single list. Each instance lazily
 * builds a regex for matching typed input and parcels its three strings in declaration order.
 */
package com.sysator.cicada.tools.calculator.agencyfee

import android.os.Parcel
import android.os.Parcelable
import android.util.ArrayMap

data class Location(
    val id: String,
    val name: String,
    val phonetic: String
) : Parcelable {
    companion object {
        val BEIJING = Location("14", "北京市", "bjs")
        val CHONGQING = Location("25", "重庆市", "cqs")
        val ANHUI = Location("4", "安徽省", "ahs")
        val FUJIAN = Location("5", "福建省", "fjs")
        val GUANGDONG = Location("7", "广东省", "gds")
        val GUANGXI = Location("8", "广西壮族自治区", "gxzzzzq")
        val GUIZHOU = Location("26", "贵州省", "gzs")
        val GANSU = Location("20", "甘肃省", "gss")
        val HAINAN = Location("9", "海南省", "hns")
        val HEBEI = Location("16", "河北省", "hbs")
        /**
         * HAINAN, HENAN and HUNAN share the phonetic "hns", as do HEBEI and HUBEI ("hbs") and the
         * two Shanxi entries ("sxs"), so a phonetic match alone cannot tell them apart.
         */
        val HENAN = Location("10", "河南省", "hns")
        val HEILONGJIANG = Location("31", "黑龙江省", "hljs")
        val HUNAN = Location("12", "湖南省", "hns")
        val HUBEI = Location("11", "湖北省", "hbs")
        val JIANGSU = Location("2", "江苏省", "jss")
        val JIANGXI = Location("13", "江西省", "jxs")
        val JILIN = Location("30", "吉林省", "jls")
        val LIAONING = Location("29", "辽宁省", "lns")
        val NEIMENGGU = Location("18", "内蒙古自治区", "nmgmgzzzq")
        val NINGXIA = Location("23", "宁夏回族自治区", "nxhzzzq")
        val QINGHAI = Location("21", "青海省", "qhs")
        val SHANXI24 = Location("17", "山西省", "sxs")
        val SHANDONG = Location("6", "山东省", "sds")
        val SHANXI25 = Location("19", "陕西省", "sxs")
        val SHANGHAI = Location("1", "上海市", "shs")
        val SICHUAN = Location("24", "四川省", "scs")
        val TIANJIN = Location("15", "天津市", "tjs")
        val XIZANG = Location("28", "西藏自治区", "xzzzzzq")
        val XINJIANG = Location("22", "新疆维吾尔自治区", "xjwwezzzq")
        val YUNNAN = Location("27", "云南省", "yns")
        val ZHEJIANG = Location("3", "浙江省", "zjs")

        // Locations grouped by initial letter; "0" holds the frequently used ones
        fun getLocations(): ArrayMap<String, List<Location>> = ArrayMap<String, List<Location>>().apply {
            // ArrayMap keeps entries ordered by key hash code, and a one-character string hashes
            // to its char code. So "0" (48) comes before "A" (65) through "Z" in values, whatever
            // order the HashMap yields.
            putAll(
                hashMapOf(
                    "0" to arrayListOf(BEIJING, SHANGHAI, CHONGQING, HENAN, SICHUAN, SHANXI25),
                    "A" to arrayListOf(ANHUI),
                    "B" to arrayListOf(BEIJING),
                    "C" to arrayListOf(CHONGQING),
                    "F" to arrayListOf(FUJIAN),
                    "G" to arrayListOf(GANSU, GUANGDONG, GUANGXI, GUIZHOU),
                    "H" to arrayListOf(HAINAN, HEBEI, HEILONGJIANG, HENAN, HUBEI, HUNAN),
                    "J" to arrayListOf(JILIN, JIANGSU, JIANGXI),
                    "L" to arrayListOf(LIAONING),
                    "N" to arrayListOf(NEIMENGGU, NINGXIA),
                    "Q" to arrayListOf(QINGHAI),
                    "S" to arrayListOf(SHANDONG, SHANGHAI, SHANXI24, SHANXI25, SICHUAN),
                    "T" to arrayListOf(TIANJIN),
                    "X" to arrayListOf(XINJIANG, XIZANG),
                    "Y" to arrayListOf(YUNNAN),
                    "Z" to arrayListOf(ZHEJIANG)
                )
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Location> {
            override fun createFromParcel(source: Parcel): Location =
                Location(source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }

        // All locations of the letter groups, without the first group
        val locations: List<Location> by lazy {
            // removeAt(0) relies on that ordering to drop the "0" group, whose entries also sit in
            // letter groups. The letter groups hold each of the 31 constants once, so the result
            // has 31 entries.
            getLocations().values.toCollection(ArrayList()).apply { removeAt(0) }.flatten()
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Must match CREATOR, which reads id, name and phonetic in this order; the regex is not
     * written and is rebuilt lazily after unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(phonetic)
    }

    // Matches input against the phonetic initials or the name, starting at the first character
    val regex by lazy {
        // Joining with "*" and dropping the first "*" makes the first character required and each
        // later one optional and repeatable. For example, "bjs" gives ^bj*s*, which matches "b",
        // "bj", "bjs" and "bs". The name part works the same way, giving ^北京*市*.
        Regex("(${
            phonetic.toCharArray().joinToString("*", prefix = "^", postfix = "*")
                .replaceFirst("*", "")
        })|(${
            name.toCharArray().joinToString("*", prefix = "^", postfix = "*")
                .replaceFirst("*", "")
        })")
    }
}
