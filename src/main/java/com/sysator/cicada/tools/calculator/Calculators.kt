/*
 * Holds the lookup tables for a legal deadline calculator and a court-fee list. deadlineTypeList
 * gives the top-level deadline kinds and getSubclassList gives their subclass names.
 * getZipDeadlineType joins a kind and an optional subclass into one key, then finds the matching
 * row in deadlineTypeZipList, whose third value is a day count or a negative number.
 */
package com.sysator.cicada.tools.calculator

val deadlineTypeZipList by lazy {
    arrayListOf(
        Triple(1, "公告期限", 60),
        Triple(2, "答辩期限", 15),
        Triple(3, "上诉期限 - 民事判决", 15),
        Triple(4, "上诉期限 - 民事裁定", 10),
        Triple(5, "上诉期限 - 涉外民事", 30),
        Triple(6, "上诉期限 - 刑事裁定", 6),
        Triple(7, "上诉期限 - 刑事判决", 11),
        Triple(8, "判决书生效日", 16),
        Triple(9, "查封期限 - 冻结被执行人的银行存款", -1),
        Triple(10, "查封期限 - 查封、扣押动产", -2),
        Triple(11, "查封期限 - 查封不动产、冻结其他财产权", -3)
    )
}

/**
 * The Boolean is true just for the two kinds that getSubclassList gives subclasses for.
 */
val deadlineTypeList by lazy {
    arrayListOf(
        Triple(false, "公告期限", "公告时间"),
        Triple(false, "答辩期限", "答辩时间"),
        Triple(true, "上诉期限", "上诉时间"),
        Triple(false, "判决书生效日", "生效时间"),
        Triple(true, "查封期限", "查封时间")
    )
}

/**
 * Unlike the lazy lists, this builds a new list on each call.
 */
fun legalCostInfoList() =
    arrayListOf(
        LegalCostInfo(CaseType(1, "财产案件", editable = false)),
        LegalCostInfo(CaseType(2, "离婚案件")),
        LegalCostInfo(CaseType(3, "人格权案件")),
        LegalCostInfo(CaseType(4, "其他非财产案件", false, false)),
        LegalCostInfo(CaseType(5, "知识产权案件")),
        LegalCostInfo(CaseType(6, "劳动争议案件")),
        LegalCostInfo(CaseType(7, "商标、专利、海事行政案件")),
        LegalCostInfo(CaseType(8, "其他行政案件")),
        LegalCostInfo(CaseType(9, "管辖权异议不成立案件", false, false))
    )

fun getZipDeadlineType(
    deadline: Triple<Boolean, String, String>, subclass: String?
) = deadlineTypeZipList.find {
    // For example, "上诉期限" with subclass "民事判决" gives "上诉期限 - 民事判决", matching id 3 with 15. A null
    // or empty subclass matches the bare name, and no match returns null.
    it.second == deadline.second + (if (subclass.isNullOrEmpty()) "" else (" - " + subclass))
}

/**
 * Any other name yields an empty list.
 */
fun getSubclassList(deadline: Triple<Boolean, String, String>): ArrayList<String> =
    when (deadline.second) {
        "上诉期限" -> arrayListOf(
            "民事判决", "民事裁定", "涉外民事", "刑事裁定", "刑事判决"
        )
        "查封期限" -> arrayListOf(
            "冻结被执行人的银行存款", "查封、扣押动产", "查封不动产、冻结其他财产权"
        )
        else -> arrayListOf()
    }
