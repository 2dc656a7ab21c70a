/*
 * Computes the legal and finance calculators' answers from request parameters held in maps, and
 * returns maps or lists ready for JSON. Dates go through date() with the y-M-d pattern, money
 * figures come back as two-decimal strings, and the checks made through require() throw Refused.
 * delayInterest and penalSum share general(). It either applies one agreed rate per day, per
 * 30-day month or per 360-day year, or splits the period at the start dates of the held rates of
 * the asked type. When a pre-tax amount is asked for, incomeTax finds it by bisecting its own
 * net-income function.
 */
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
        val penalty = owed * 0.000175 * days
        val (general, fixed, pbc) = general(q, rates, owed, from, to, days)
        return mapOf("total_interest" to money(general + penalty), "total_days" to "$days", "outstanding" to mapOf("money" to money(owed)),
            "times_interest" to mapOf("money" to money(penalty)), "fixed_normal_interest" to fixed, "pbc_normal_interest" to pbc)
    }

    /** Contract penalty: the general part alone on the whole amount (dates come as yyyy.MM.dd). */
    fun penalSum(q0: Map<String, String>, rates: List<Map<String, Any?>>): Any {
        val q = q0 + listOf("begin_date", "end_date").associateWith { q0[it]!!.replace('.', '-') }
        val (from, to) = date(q["begin_date"]) to date(q["end_date"])
        val days = ChronoUnit.DAYS.between(from, to)
        val (general, fixed, pbc) = general(q, rates, q["total_debt"]!!.toDouble(), from, to, days)
        return mapOf("total_interest" to money(general), "total_days" to "$days", "total_debt" to q["total_debt"],
            "fixed_normal_interest" to fixed, "pbc_normal_interest" to pbc)
    }

    private fun general(q: Map<String, String>, rates: List<Map<String, Any?>>, owed: Double, from: LocalDate, to: LocalDate, days: Long):
            Triple<Double, Map<String, Any?>, Map<String, Any?>> {
        val type = q["interest_type"]!!.toInt()
        if (type <= 3) return (owed * q["interest_rate"]!!.toDouble() / 100 * days / listOf(1, 30, 360)[type - 1]).let {
            Triple(it, mapOf("money" to money(it), "formula" to "${money(owed)}×${q["interest_rate"]}%×${days}天"), emptyMap()) }
        val own = rates.filter { "${it["type"]}" == "$type" }.map { date("${it["from"]}") to "${it["rate"]}".toDouble() }
        require(own.isNotEmpty() && !from.isBefore(own[0].first)) { "超出时间范围" }
        val times = q["rate_times"]!!.toDouble()
        val details = own.indices.mapNotNull { i ->
            val b = maxOf(from, own[i].first); val e = minOf(to, own.getOrNull(i + 1)?.first ?: to)
            if (!b.isBefore(e)) null else ChronoUnit.DAYS.between(b, e).let { d ->
                mapOf("begin_date" to "$b", "end_date" to "$e", "days" to "$d", "rate" to "${own[i].second}",
                    "money" to money(owed * own[i].second / 100 * times * d / 360)) }
        }
        return details.sumOf { "${it["money"]}".toDouble() }.let { Triple(it, emptyMap(), mapOf("sum_pbc_money" to money(it), "details" to details)) }
    }

    /** The latest one-year (type 5) and over-five-year (type 6) LPR held. */
    fun latestLpr(rates: List<Map<String, Any?>>) = mapOf("one" to 5, "five_to_more" to 6).mapValues { (_, t) ->
        rates.filter { "${it["type"]}" == "$t" }.maxByOrNull { "${it["from"]}" }!!["rate"] }

    /** Bank loans: equal principal (repay_method 1) or equal instalments (0), monthly rate = yearly / 12; type 3 adds the fund part. */
    fun bankLoans(b: Map<String, Any?>): Any {
        val n = f(b, "loans_year").toInt() * 12
        val parts = listOfNotNull(f(b, "loans_money") to f(b, "interest_rate") / 12,
            if ("${b["loans_type"]}" == "3") f(b, "fund_loans_money") to f(b, "fund_interest_rate") / 12 else null)
        val equalPrincipal = "${b["repay_method"]}" == "1"
        val (first, interest, deduct) = parts.map { (p, i) ->
            if (equalPrincipal) Triple(p / n + p * i, p * i * (n + 1) / 2, p / n * i)
            else (p * i * Math.pow(1 + i, n.toDouble()) / (Math.pow(1 + i, n.toDouble()) - 1)).let { Triple(it, it * n - p, 0.0) }
        }.reduce { a, c -> Triple(a.first + c.first, a.second + c.second, a.third + c.third) }
        return mapOf("calculator_result" to mapOf("month" to "$n", "month_repay" to money(first), "interest" to money(interest),
            "repay_total" to money(parts.sumOf { it.first } + interest), "deduct" to money(deduct)))
    }

    /** 个人所得税法 and its rules: (taxable, rate %, quick deduction) per income type; method 1 solves the pre-tax income. */
    private fun bracket(x: Double, tops: List<Double>, rates: List<Int>, deducts: List<Int>) =
        tops.indexOfFirst { x <= it }.let { Triple(x, rates[it], deducts[it].toDouble()) }
    private fun f(b: Map<String, Any?>, k: String) = "${b[k] ?: 0}".toDoubleOrNull() ?: 0.0
    private fun tax(type: String, m: Double, b: Map<String, Any?>): Triple<Double, Int, Double> {
        val labour = if (m <= 4000) m - 800 else m * 0.8
        val inf = Double.MAX_VALUE
        val f = { k: String -> f(b, k) }
        return when (type) {
            "1" -> bracket(maxOf(0.0, m - 5000 - f("social_security_fee") - f("special_subjoin_deduct")),
                listOf(3000.0, 12000.0, 25000.0, 35000.0, 55000.0, 80000.0, inf), listOf(3, 10, 20, 25, 30, 35, 45), listOf(0, 210, 1410, 2660, 4410, 7160, 15160))
            "2" -> bracket(maxOf(0.0, labour), listOf(20000.0, 50000.0, inf), listOf(20, 30, 40), listOf(0, 2000, 7000))
            "3" -> Triple(maxOf(0.0, labour) * 0.7, 20, 0.0)
            "4" -> Triple(maxOf(0.0, labour), 20, 0.0)
            "5" -> bracket(maxOf(0.0, m - f("costing_loss")), listOf(30000.0, 90000.0, 300000.0, 500000.0, inf), listOf(5, 10, 20, 30, 35), listOf(0, 1500, 10500, 40500, 65500))
            "7" -> Triple(maxOf(0.0, (m - f("reasonable_fee")).let { if (it <= 4000) it - 800 else it * 0.8 }), 20, 0.0)
            "8" -> Triple(maxOf(0.0, m - f("property_original") - f("reasonable_fee")), 20, 0.0)
            else -> Triple(m, 20, 0.0)
        }
    }
    fun incomeTax(b: Map<String, Any?>): Any {
        val type = "${b["calculator_type"]}"
        val given = "${b["money"]}".toDouble()
        val due = { m: Double -> tax(type, m, b).let { (t, r, d) -> maxOf(0.0, t * r / 100 - d) } }
        val net = { m: Double -> m - due(m) - if (type == "1") f(b, "social_security_fee") else 0.0 }
        var (lo, hi) = given to given * 3 + 100000
        val reverse = "${b["method"]}".startsWith("1")
        if (reverse) repeat(200) { val mid = (lo + hi) / 2; if (net(mid) < given) lo = mid else hi = mid }
        val gross = if (reverse) Math.round(lo * 100) / 100.0 else given
        val (taxable, rate, deduct) = tax(type, gross, b)
        return mapOf("calculator_result" to mapOf("taxable" to money(taxable), "tax" to "$rate", "deduct" to money(deduct),
            "tax_amount_payable" to money(due(gross)), if (!reverse) "after_tax_income" to money(net(given)) else "befor_tax_income" to money(gross)))
    }

    /** A province's lawyer fee standard held as brackets [up to, low %, high %] on the amount, or a fixed [low, high] without property. */
    fun lawyerFees(q: Map<String, String>, standards: List<Map<String, Any?>>): Any {
        val std = standards.firstOrNull { "${it["province"]}" == q["province"] && "${it["case_type"]}" == q["case_type"] }
        require(std != null) { "暂无该省市收费标准" }
        val range = if (q["about_asset"] == "0") (std!!["fixed"] as List<*>).map { "$it".toDouble() } else {
            val amount = q["base_asset"]!!.toDouble()
            var from = 0.0
            (std!!["brackets"] as List<*>).map { b -> (b as List<*>).map { "${it ?: Double.MAX_VALUE}".toDouble() } }.fold(listOf(0.0, 0.0)) { acc, (top, lo, hi) ->
                val part = maxOf(0.0, minOf(amount, top) - from).also { from = top }
                listOf(acc[0] + part * lo / 100, acc[1] + part * hi / 100)
            }.map { maxOf(it, "${std["min"]}".toDouble()) }
        }
        return mapOf("lawyer_fees" to range.map { money(it) }.distinct().joinToString("~"))
    }

    /** Firm overview from the stored task records {user_name, seconds, status: done|delayed|open}. */
    fun firmOverview(tasks: List<Map<String, Any?>>): Any {
        val count = { st: String -> tasks.count { it["status"] == st }.toLong() }
        return mapOf("total_working_hours" to tasks.sumOf { f(it, "seconds") }, "total_assigned_task_count" to tasks.size.toLong(),
            "total_complate_task_count" to count("done"), "total_delay_task_count" to count("delayed"),
            "delay_rate" to if (tasks.isEmpty()) "0%" else "${count("delayed") * 100 / tasks.size}%")
    }

    fun firmWork(tasks: List<Map<String, Any?>>) = tasks.groupBy { "${it["user_name"]}" }.map { (name, own) ->
        mapOf("user_name" to name, "working_hours_count" to own.sumOf { f(it, "seconds") }.toInt() / 3600, "complete_count" to own.count { it["status"] == "done" })
    }

    /** Contracts {date, money, received} signed between begin_date and end_date; income summed per month. */
    fun firmFinance(q: Map<String, String>, contracts: List<Map<String, Any?>>): Any {
        val own = contracts.filter { "${it["date"]}" >= q["begin_date"]!! && "${it["date"]}" <= q["end_date"]!! }
        return mapOf("contract_info" to mapOf("contract_number" to own.size),
            "finance_money" to mapOf("contracts_money" to money(own.sumOf { f(it, "money") }), "need_money" to money(own.sumOf { f(it, "money") - f(it, "received") })),
            "income_list" to own.groupBy { "${it["date"]}".take(7) }.toSortedMap().map { (m, l) -> mapOf("date" to m, "money" to money(l.sumOf { f(it, "received") })) })
    }
}
