package com.sysator.cicada.standin

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** The calculators' figures from the public rules; a Refused is a 400 with its message as error_description. */
internal object Calculators {
    class Refused(msg: String) : Exception(msg)
    private fun require(ok: Boolean, msg: () -> String) { if (!ok) throw Refused(msg()) }
    private val ymd = DateTimeFormatter.ofPattern("y-M-d")
    private fun date(s: String?) = LocalDate.parse(s, ymd)
    private fun money(d: Double) = String.format("%.2f", d)
    private fun rest(d: LocalDate) = d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY

    /** 民事诉讼法 §85: the period runs from the next day; a last day on a rest day (weekends here) moves to the next working day. */
    fun deadline(q: Map<String, String>): Any {
        val start = date(q["start_date"])
        val n = listOf(60, 15, 15, 10, 30, 6, 11, 16, -1, -2, -3)[q["limit_type"]!!.toInt() - 1]
        var end = if (n > 0) start.plusDays(n.toLong()) else start.plusYears(-n.toLong()).minusDays(1)
        while (rest(end)) end = end.plusDays(1)
        val year = LocalDate.now().year
        require(start.year >= year - 10 && end.year <= year + 1) { "计算期限的日期不在计算范围内" }
        val days = ChronoUnit.DAYS.between(start, end)
        return mapOf("start_date" to "$start", "end_date" to "$end", "natural_day" to days,
            "work_day" to (1..days).count { !rest(start.plusDays(it)) })
    }

    /**
     * 最高法 迟延履行利息解释: doubled part = outstanding x 1.75‱ a day; general part at the agreed rate, or
     * per period at a multiple of the PBC/LPR one-year rate (rates held: [type, from, rate %]).
     */
    fun delayInterest(q: Map<String, String>, rates: List<Map<String, Any?>>): Any {
        val (from, to) = date(q["begin_date"]) to date(q["end_date"])
        val days = ChronoUnit.DAYS.between(from, to)
        val owed = q["total_debt"]!!.toDouble() - q["normal_repayment"]!!.toDouble()
        val type = q["interest_type"]!!.toInt()
        val penalty = owed * 0.000175 * days
        var fixed: Map<String, Any?> = emptyMap()
        var pbc: Map<String, Any?> = emptyMap()
        val general = if (type <= 3) {
            (owed * q["interest_rate"]!!.toDouble() / 100 * days / listOf(1, 30, 360)[type - 1]).also {
                fixed = mapOf("money" to money(it), "formula" to "${money(owed)}×${q["interest_rate"]}%×${days}天") }
        } else {
            val own = rates.filter { "${it["type"]}" == "$type" }.map { date("${it["from"]}") to "${it["rate"]}".toDouble() }
            require(own.isNotEmpty() && !from.isBefore(own[0].first)) { "超出时间范围" }
            val times = q["rate_times"]!!.toDouble()
            val details = own.indices.mapNotNull { i ->
                val b = maxOf(from, own[i].first); val e = minOf(to, own.getOrNull(i + 1)?.first ?: to)
                if (!b.isBefore(e)) null else ChronoUnit.DAYS.between(b, e).let { d ->
                    mapOf("begin_date" to "$b", "end_date" to "$e", "days" to "$d", "rate" to "${own[i].second}",
                        "money" to money(owed * own[i].second / 100 * times * d / 360)) }
            }
            details.sumOf { "${it["money"]}".toDouble() }.also { pbc = mapOf("sum_pbc_money" to money(it), "details" to details) }
        }
        return mapOf("total_interest" to money(general + penalty), "total_days" to "$days", "outstanding" to mapOf("money" to money(owed)),
            "times_interest" to mapOf("money" to money(penalty)), "fixed_normal_interest" to fixed, "pbc_normal_interest" to pbc)
    }
}
