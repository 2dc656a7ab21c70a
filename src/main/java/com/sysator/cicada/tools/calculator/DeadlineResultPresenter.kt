/*
 * Holds the request pairs and the deadline result. On subscribe it pushes both to the view.
 * copyData and calenderCreateBean are built lazily on first access from request[0].second and the
 * result, so both must be supplied at construction.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.bean.CalendarCreateBean

class DeadlineResultPresenter(
        view: CalculateResultContract.View,
        module: CalculateResultContract.Module,
        override val request: List<Pair<String, String>>,
        private val result: DeadlineResult
) : CalculateResultPresenter(view, module), IDeadlineResultPresenter {

    override fun subscribe() {
        view.showRequest(request)
        view.showResult(result)
    }

    /**
     * Each "-" in the first request value becomes "[" and a "]" is appended, so "A-B" gives
     * "A[B]". trimMargin strips everything up to "|" and drops the blank last line, leaving four
     * lines: the title, the range, the natural days and the work days.
     */
    override val copyData: String by lazy {
        ("${request[0].second.run { if (contains("-")) replace("-", "[") + "]" else this }}\n" +
                "            |${result.run {
                    "$startTime（${startWeekday()}）-- $endTime（${endWeekday()}）\n" +
                            "            |自然日：${naturalDays}天\n" +
                            "            |工作日：${workDays}天"
                }}\n" +
                "        ").trimMargin()
    }

    override val calenderCreateBean:CalendarCreateBean by lazy {
        val bean = request[0]
        // Uses the same first value as copyData but with parentheses, so "A-B" gives "A(B)". Both
        // dates get " 00:00" for an all-day entry with no reminder.
        CalendarCreateBean(desc = bean.second.run { if (contains("-")) replace("-", "(") + ")" else this },
                startDate = "${result.startTime} 00:00",
                endDate = "${result.endTime} 00:00",
                isAllDay = true,
                isRemind = false,
                prioritizedKnowledge = "N/A",
                type = 1)
    }
}
