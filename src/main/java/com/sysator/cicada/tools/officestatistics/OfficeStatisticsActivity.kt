/*
 * Builds the office statistics screen: three coloured icon badges, finance totals, an income trend
 * line chart, an employee overview and a bar chart of employees' completed work. As the contract
 * View, the activity receives data through the update methods; the presenter is built with this
 * activity and a new OfficeStatisticsModule. initView only sets static parts and each chart's
 * empty-state text. Each update method then looks views up again with findViewById and fully
 * reconfigures its chart, so the update methods do not depend on one another's order. A chart
 * update returns early on empty data or when its labels and entries differ in count; the chart
 * then keeps its no-data text.
 */
package com.sysator.cicada.tools.officestatistics

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ContractInfo
import com.sysator.cicada.bean.EmployeeOverviewBean
import com.sysator.cicada.bean.EmployeeWorkTimeRankBean
import com.sysator.cicada.bean.FinanceMoney
import com.sysator.cicada.bean.IncomeTrend
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.StatisticsChartLineMarkerView
import com.sysator.cicada.view.StatisticsChartMarkView
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.DecimalFormat
import kotlin.math.roundToLong

class OfficeStatisticsActivity : PresenterActivity<OfficeStatisticsPresenter>(), OfficeStatisticsContract.View {
    override fun createPresenter(): OfficeStatisticsPresenter {
        // The presenter holds this activity as its view, so the update methods below are invoked
        // on it.
        return OfficeStatisticsPresenter(this, OfficeStatisticsModule())
    }

    /**
     * Sets the title, wires the left action to onBackPressed, and styles the three badges with the
     * same shape and white text but different fill colours.
     */
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = getString(R.string.law_office_statistics)
        }
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            setOnClickListener { onBackPressed() }
        }
        // One 6dp radius in pixels, shared by all three badge backgrounds.
        val roundLessRadius = WindowUtils.dip2Px(6f).toFloat()
        findViewById<IconFontTextView>(R.id.iftTotalTime).apply {
            setIcon(0, 12, getString(R.string.icon_statistics_task_total_time))
            val roundBg = GradientDrawable()
            roundBg.setColor(Color.parseColor("#125BF0"))
            roundBg.shape = GradientDrawable.RECTANGLE
            // cornerRadii takes eight values, an x and a y radius for each of the four corners, so
            // every corner is rounded equally.
            roundBg.cornerRadii = floatArrayOf(roundLessRadius, roundLessRadius, roundLessRadius, roundLessRadius,
                    roundLessRadius, roundLessRadius, roundLessRadius, roundLessRadius)
            // Gives the drawable an intrinsic size of 24dp by 24dp.
            roundBg.setSize(WindowUtils.dip2Px(24f), WindowUtils.dip2Px(24f))
            background = roundBg
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
        findViewById<IconFontTextView>(R.id.iftPercentComplete).apply {
            setIcon(0, 12, getString(R.string.icon_statistics_task_complete_percent))
            val roundBg = GradientDrawable()
            roundBg.setColor(Color.parseColor("#00BA84"))
            roundBg.shape = GradientDrawable.RECTANGLE
            roundBg.cornerRadii = floatArrayOf(roundLessRadius, roundLessRadius, roundLessRadius, roundLessRadius,
                    roundLessRadius, roundLessRadius, roundLessRadius, roundLessRadius)
            roundBg.setSize(WindowUtils.dip2Px(24f), WindowUtils.dip2Px(24f))
            background = roundBg
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
        findViewById<IconFontTextView>(R.id.iftTaskDelayPercent).apply {
            setIcon(0, 12, getString(R.string.icon_statistics_task_delay_percent))
            val roundBg = GradientDrawable()
            roundBg.setColor(Color.parseColor("#FFB200"))
            roundBg.shape = GradientDrawable.RECTANGLE
            roundBg.cornerRadii = floatArrayOf(roundLessRadius, roundLessRadius, roundLessRadius, roundLessRadius,
                    roundLessRadius, roundLessRadius, roundLessRadius, roundLessRadius)
            roundBg.setSize(WindowUtils.dip2Px(24f), WindowUtils.dip2Px(24f))
            background = roundBg
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }

        // Shown until data is set; an update that returns early leaves this text visible.
        findViewById<BarChart>(R.id.chart).apply {
            setNoDataText("暂无成员工时数据")
        }
        findViewById<LineChart>(R.id.lineChart).apply {
            setNoDataText("暂无收入数据")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateFinanceOverView(contractInfo: ContractInfo?, financeMoney: FinanceMoney?) {
        // A null argument leaves the matching text views as they are rather than clearing them.
        if (contractInfo != null)
            findViewById<TextView>(R.id.totalContractCountValue).apply {
                text = contractInfo.contractNumber.toString()
            }
        if (financeMoney != null) {
            findViewById<TextView>(R.id.waitCheckCashValue).apply {
                text = "${financeMoney.needMoney}"
            }
            findViewById<TextView>(R.id.totalContractAmountValue).apply {
                text = "${financeMoney.contractMoney}"
            }
        }
    }

    override fun updateFinanceRank(incomeList: ArrayList<IncomeTrend>?) {
        // Nothing is configured for a null or empty list, so the line chart keeps its no-data
        // text.
        if (incomeList == null || incomeList.isEmpty())
            return
        findViewById<LineChart>(R.id.lineChart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.lineChart).setPinchZoom(false)
        findViewById<LineChart>(R.id.lineChart).description.isEnabled = false
        findViewById<LineChart>(R.id.lineChart).isScaleEnabled = false
        findViewById<LineChart>(R.id.lineChart).legend.isEnabled = false

        val entries = ArrayList<Entry>()
        val xValue = ArrayList<String>()
        // Each entry's x is its position among the plotted entries, and IndexAxisValueFormatter
        // turns that index back into a date label.
        for (i in 0 until incomeList.count()) {
            // Items with a null money are skipped, and x comes from entries.size rather than i, so
            // x values stay contiguous; for money [5, null, 8] the entries get x 0 and 1.
            incomeList[i].money?.let {
                entries.add(Entry(entries.size.toFloat(),it.toFloat()))
                // A null date still adds its entry but no label, which makes the two lists differ
                // in size.
                incomeList[i].date?.let {str->
                    xValue.add(str)
                }
            }
        }
        // With unequal sizes the index labels would sit under the wrong points, so the chart is
        // left untouched.
        if (entries.size!=xValue.size)
            return
        val set1: LineDataSet
        set1 = LineDataSet(entries, "")
        // Draws a smoothed curve through the points instead of straight segments.
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        set1.cubicIntensity = 0.2f
        set1.setDrawFilled(true)
        set1.setDrawCircles(false)
        set1.fillDrawable = ResourcesCompat.getDrawable(resources, R.drawable.chart_fill_income_amount, theme)
        set1.lineWidth = 2f
        set1.color = ContextCompat.getColor(this, R.color.color2_3195e9)
        set1.fillFormatter = IFillFormatter { dataSet, dataProvider ->
            findViewById<BarChart>(R.id.chart).axisLeft.axisMinimum
        }
        val data = LineData(set1)
        data.setValueTextSize(9f)
        data.setDrawValues(false)
        findViewById<LineChart>(R.id.lineChart).data = data
        findViewById<LineChart>(R.id.lineChart).xAxis.apply {
            setEnabled(true)
            position = XAxis.XAxisPosition.BOTTOM
            setDrawAxisLine(true)
            setDrawGridLines(false)
            setDrawGridLinesBehindData(false)
            textColor = ContextCompat.getColor(this@OfficeStatisticsActivity, R.color.text_color_statistics_weak_text)
            axisLineColor = ContextCompat.getColor(this@OfficeStatisticsActivity, R.color.text_color_statistics_weak_text)
            valueFormatter = IndexAxisValueFormatter(xValue)
            // One x unit of padding on each side keeps the first and last points off the chart
            // edges.
            this.spaceMin = 1f
            this.spaceMax = 1f
        }
        findViewById<LineChart>(R.id.lineChart).axisLeft.apply {
            // Asks for six y labels without forcing exactly six.
            setLabelCount(6, false)
            textColor = ContextCompat.getColor(this@OfficeStatisticsActivity, R.color.text_color_statistics_weak_text)
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            this.setDrawGridLines(true)
            setDrawGridLinesBehindData(true)
            this.gridDashedLine = DashPathEffect(floatArrayOf(10f, 10f), 0f)
            axisLineColor = ContextCompat.getColor(this@OfficeStatisticsActivity, R.color.text_color_statistics_weak_text)
            axisMinimum = 0f
        }
        findViewById<LineChart>(R.id.lineChart).axisRight.apply {
            isEnabled = false;
        }

        // The marker is given the date labels so it can name the point that is touched.
        val markView = StatisticsChartLineMarkerView(this, xValue)
        markView.chartView = findViewById<LineChart>(R.id.lineChart)
        findViewById<LineChart>(R.id.lineChart).marker = markView
        // Limits the visible window to seven x units, so longer series scroll horizontally.
        findViewById<LineChart>(R.id.lineChart).setVisibleXRange(0f, 7f)
        findViewById<LineChart>(R.id.lineChart).invalidate()
        // Scrolls over 2000 ms to the last point, so the newest income is on screen first.
        findViewById<LineChart>(R.id.lineChart).moveViewToAnimated(data.xMax, 0f, YAxis.AxisDependency.LEFT, 2000L)
    }

    @SuppressLint("SetTextI18n")
    override fun updateEmployeeOverviewData(t: EmployeeOverviewBean) {
        findViewById<TextView>(R.id.textValueTotalTime).apply {
            // A null total counts as 0; the value is rounded to a whole number before formatting.
            val time = (t.totalWorkingHours ?: 0.0).roundToLong()
            text = StringUtils.formatTimeSecond(time)
        }

        // Percentage of assigned tasks that are complete, to one decimal; 3 complete of 8 assigned
        // gives 37.5%. A null count or zero assigned gives "0.0%". String.format uses the default
        // locale, so the decimal separator can differ.
        val taskCompletePercent = t.totalAssignedTaskCount?.let {assign->
            t.totalCompleteTaskCount?.let {complete->
                if (assign==0L)
                    "0.0%"
                else
                    "${String.format("%.1f", (complete.toFloat() * 100 / assign))}%"
            }
        } ?: "0.0%"
        findViewById<TextView>(R.id.textValuePercentComplete).apply {
            text = taskCompletePercent
        }
        findViewById<TextView>(R.id.textTaskDelayValue).apply {
            // delayRate is shown as given, or blank when null.
            text = t.delayRate ?: ""
        }
    }

    override fun updateEmployeeTimeRank(rankBeans: List<EmployeeWorkTimeRankBean>) {
        // Highest completed count first; a missing count sorts as -1
        val sortedBeans = rankBeans.sortedWith(Comparator { o1, o2 ->
            return@Comparator (o2?.completeCount ?: -1) - (o1?.completeCount ?: -1)
        })

        findViewById<BarChart>(R.id.chart).setDrawGridBackground(false)
        findViewById<BarChart>(R.id.chart).setPinchZoom(false)
        findViewById<BarChart>(R.id.chart).description.isEnabled = false

        val entries = ArrayList<BarEntry>()
        val xValue = ArrayList<String>()
        // Here x is the index in the sorted list; because missing counts sort after any count of
        // zero or more, skipping them normally trims only the tail.
        for (i in 0 until sortedBeans.count()) {
            sortedBeans[i].completeCount?.let {
                entries.add(BarEntry(i.toFloat(),it.toFloat()))
                sortedBeans[i].userName?.let {str->
                    xValue.add(str)
                }
            }
        }
        // Same guard as the line chart: a user with a count but no name would shift every later
        // label.
        if (entries.size!=xValue.size)
            return
        val dataSet = BarDataSet(entries, "")
        dataSet.setColor(ContextCompat.getColor(this, R.color.accent_color_blue))
        val data = BarData(dataSet)
        // Each bar takes a quarter of one x unit.
        data.barWidth = 0.25f
        data.setValueFormatter(object : ValueFormatter() {
            // Pattern "#" prints bar values as whole numbers with no decimal places.
            val mFormat = DecimalFormat("#")
            override fun getFormattedValue(value: Float): String {
                return mFormat.format(value)
            }
        })
        findViewById<BarChart>(R.id.chart).data = data
        findViewById<BarChart>(R.id.chart).legend.isEnabled = false;

        findViewById<BarChart>(R.id.chart).xAxis.apply {
            setDrawAxisLine(true)
            axisLineColor = Color.parseColor("#E7EBF3")
            axisLineWidth = 1f
            setDrawGridLines(false)
            setDrawGridLinesBehindData(false)
            valueFormatter = IndexAxisValueFormatter(xValue)
            spaceMin = 1f
            spaceMax = 1f
            position = XAxis.XAxisPosition.BOTTOM
            // Granularity 1 keeps the axis from placing labels at fractional x, which
            // IndexAxisValueFormatter would map to repeated names.
            granularity = 1f
        }
        findViewById<BarChart>(R.id.chart).axisLeft.apply {
            // The right axis is switched off here so only the left axis shows values.
            findViewById<BarChart>(R.id.chart).axisRight.setEnabled(false)
            setDrawGridLines(true)
            setDrawGridLinesBehindData(true)
            enableGridDashedLine(10f, 10f, 0f)
            setDrawAxisLine(false)
            // No bottom space and a zero minimum make bars rise from the bottom edge.
            spaceBottom = 0f
            axisMinimum = 0f
        }

        findViewById<BarChart>(R.id.chart).isScaleEnabled = false
        // At most six bars fit at once; more scroll horizontally.
        findViewById<BarChart>(R.id.chart).setVisibleXRange(0f, 6f)

        // The marker gets the user names so a touched bar can be labelled.
        val markView = StatisticsChartMarkView(this, xValue)
        markView.chartView = findViewById<BarChart>(R.id.chart)
        findViewById<BarChart>(R.id.chart).marker = markView
        findViewById<BarChart>(R.id.chart).invalidate()
        // Bars grow from zero height over 2000 ms.
        findViewById<BarChart>(R.id.chart).animateY(2000)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_office_statistics
    }

    companion object {
        /**
         * Explicit intent with no extras; the screen needs no arguments to open.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, OfficeStatisticsActivity::class.java)
        }
    }
}
