/*
 * Drives the deadline calculator screen by holding the chosen deadline type and subclass. It looks
 * up their zip type through getZipDeadlineType and pushes labels and day counts to IDeadlineView.
 * Changing the type resets the subclass to the first entry, and subscribe calls onReset so both
 * match before the first calculation. The date picker's range depends on a canUseNextYear answer
 * cached after the first successful request. Calculation results are converted back to dotted
 * dates before display.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

import kotlin.math.abs

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class DeadlinePresenter(view: IDeadlineView, module: IDeadlineModule) :
    BasePresenterImpl<IDeadlineView, IDeadlineModule>(view, module), IDeadlinePresenter {

    /**
     * Null until the service has answered successfully; a failed request leaves it null, so the
     * next click asks again.
     */
    private var canUseNextYear: Boolean? = null

    private var deadline: Triple<Boolean, String, String> = deadlineTypeList[0]
    /**
     * Null when the chosen type has no subclasses, which getSubclass turns into an empty string.
     */
    private var subclass: String? = ""

    override fun subscribe() {
        onReset()
    }

    override fun getDeadlineTypeList(): List<Triple<Boolean, String, String>> {
        return deadlineTypeList
    }

    override fun getSelectedDeadline(): Triple<Boolean, String, String> {
        return deadline
    }

    override fun getSubclassList(): List<String> {
        return getSubclassList(deadline)
    }

    override fun getZipType(): Triple<Int, String, Int> {
        // Throws IllegalArgumentException when the current type and subclass map to no entry.
        return getZipDeadlineType(deadline, subclass) ?: throw IllegalArgumentException("zip type not found")
    }

    override fun getSubclass(): String {
        return subclass.orEmpty()
    }

    override fun onReset() {
        deadline = deadlineTypeList[0]
        view.showStartTime("")
        onDeadlineTypeChanged(deadline)
    }

    override fun onDeadlineTypeChanged(deadline: Triple<Boolean, String, String>) {
        this.deadline = deadline

        // 获取子分类列表
        subclass = getSubclassList(deadline).getOrNull(0)
        view.showDeadLine(deadline)
        view.showSubclass(subclass)

        // A missing zip type shows zero days instead of failing.
        val result = getZipDeadlineType(deadline, subclass)
        view.showDaysCount(result?.third ?: 0)
    }

    override fun onSubclassChanged(subclass: String) {
        this.subclass = subclass
        view.showSubclass(subclass)
        view.showDaysCount(getZipDeadlineType(deadline, subclass)?.third ?: 0)
    }

    override fun onStartTimeClicked(startTime: String) {
        val canUseNextYear = canUseNextYear
        if (canUseNextYear == null) {
            module.canUseNextYear(object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    this@DeadlinePresenter.canUseNextYear = true
                    openDatePicker(startTime, true)
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    // The failure is not cached, so only this time the picker opens limited to the
                    // current year.
                    openDatePicker(startTime, false)
                }
            }.also { addDisposable(it) })
        } else {
            openDatePicker(startTime, canUseNextYear == true)
        }
    }

    internal fun openDatePicker(startTime: String, canUseNextYear: Boolean) {
        // The range runs from 1 January ten years back to 31 December of this year, or of next
        // year when allowed.
        val min = DateTime.now().minusYears(10).withMonthOfYear(1).withDayOfMonth(1)
        val max = DateTime.now()
            .plusYears(if (canUseNextYear) 1 else 0)
            .withMonthOfYear(12).withDayOfMonth(31)

        // The placeholder text means no date has been chosen yet. Otherwise the field holds
        // yyyy.MM.dd, and a string in another form makes parse throw.
        val selected = if (startTime.isNotEmpty() && startTime != "请选择日期") {
            val formatter = DateTimeFormat.forPattern("yyyy.MM.dd")
            DateTime.parse(startTime, formatter)
        } else {
            DateTime.now()
        }
        view.openDatePicker(min, max, selected)
    }

    override fun onCalculate(text: String) {
        getZipDeadlineType(deadline, subclass)?.also { result ->
            module.calculate(result.first, text, object : DisposableSubscriberAdapter<DeadlineResult>(view) {
                override fun onNext(t: DeadlineResult) {
                    // A positive third value counts days; any other value counts years, shown by
                    // magnitude. For example, 15 gives 15天 and -3 gives 3年.
                    val unit = if (result.third > 0) "天" else "年"
                    // Dashed dates from the service become dotted again, the form that
                    // DeadlineResult's weekday methods parse.
                    view.showCalculateComplete(arrayListOf(
                        "期限类型" to result.second,
                        "起始日期" to text,
                        deadline.third to (abs(result.third).toString() + unit)
                    ), t.copy(
                        startTime = t.startTime.replace("-", "."),
                        endTime = t.endTime.replace("-", ".")
                    ))
                }
            }.also { addDisposable(it) })
        } ?: throw IllegalArgumentException("未找到相应的参数：triple")
    }

}
