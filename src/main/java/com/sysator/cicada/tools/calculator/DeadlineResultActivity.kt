/*
 * Shows the result screen for a computed start/end date range with its natural-day and work-day
 * counts, reusing a shared calculator result layout. getIntent flattens the request pairs into one
 * string list and adds the result as a Parcelable. createPresenter turns that list back into pairs
 * and passes both to DeadlineResultPresenter, which then calls showRequest and showResult.
 * initView hides the layout rows this result never fills and wires the sync icon to open a
 * calendar task built by the presenter.
 */
package com.sysator.cicada.tools.calculator

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.sysator.cicada.R
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime

class DeadlineResultActivity : CalculateResultActivity<IDeadlineResultPresenter>(), CalculateResultContract.View {
    /**
     * Built once when the activity is constructed, so every save from this screen reuses the same
     * name, with a 14-digit timestamp to the second.
     */
    private val file = "诉讼期限${"yyyyMMddHHmmss".run { DateTime.now().toString(this) }}.png"
    override fun filename(): String = file

    companion object {
        /**
         * Pairs are stored alternately as first, second, so [("a","b"),("c","d")] becomes
         * ["a","b","c","d"]; createPresenter depends on this even-length layout. The cast fails at
         * runtime unless DeadlineResult implements Parcelable.
         */
        fun getIntent(context: Context, request: ArrayList<Pair<String, String>>, result: DeadlineResult) = Intent(context,
                DeadlineResultActivity::class.java)
            .putStringArrayListExtra("request", ArrayList(request.map { listOf(it.first, it.second) }.flatten()))
            .putExtra("result", result as Parcelable)
    }

    /**
     * windowed(2, 2) regroups consecutive strings into pairs. A trailing odd element would be
     * dropped, because partial windows are off by default.
     */
    override fun createPresenter(): DeadlineResultPresenter = DeadlineResultPresenter(this, DeadlineResultModule(),
            intent.getStringArrayListExtra("request").windowed(2, 2) { it[0] to it[1] },
            intent.getParcelableExtra("result"))


    override fun showRequest(request: List<Pair<String, String>>) {
        //set subtitle
        request[0].run {
            // The first request value split on " - " fills these two titles in order, so "A - B -
            // C" sets A and B. A value without the separator sets only the first title.
            val titles = listOf(findViewById<TextView>(R.id.txtCalResult), findViewById<TextView>(R.id.txtSubClassValue))
            second.split(" - ").forEachIndexed { index, s ->
                if (index < 2) titles[index].text = s
            }
        }
        // Rows 9, 11 and 12 take request entries 0, 1 and 2. A request with fewer than three
        // entries throws IndexOutOfBoundsException here.
        listOf(
                findViewById<TextView>(R.id.txtKey9) to findViewById<TextView>(R.id.txtValue9),
                findViewById<TextView>(R.id.txtKey11) to findViewById<TextView>(R.id.txtValue11),
                findViewById<TextView>(R.id.txtKey12) to findViewById<TextView>(R.id.txtValue12)
        ).forEachIndexed { index, pair ->
            pair.run {
                first.text = request[index].first
                second.text = request[index].second
            }
        }
    }

    override fun showResult(result: CalculateResult) {
        (result as DeadlineResult).run {
            // The start text ends in " --- " so that, next to the end text, the two read as one
            // range, each followed by its weekday in full-width parentheses.
            findViewById<TextView>(R.id.txtTotalValue1).text = "$startTime --- "
            findViewById<TextView>(R.id.txtTotalChineseValue1).text = "（${startWeekday()}）"
            findViewById<TextView>(R.id.txtTotalValue).text = endTime
            findViewById<TextView>(R.id.txtTotalChineseValue).text = "（${endWeekday()}）"

            findViewById<TextView>(R.id.txtKey1).text = "自然日"
            findViewById<TextView>(R.id.txtValue1).text = "$naturalDays"+"天"
            findViewById<TextView>(R.id.txtKey2).text = "工作日"
            findViewById<TextView>(R.id.txtValue2).text = "$workDays"+"天"
        }
    }

    /**
     * Left empty because this screen shows no second result list.
     */
    override fun showResult2(result: List<Pair<String, String>>) {
    }

    override fun initView() {
        // The base setup runs first so the visibility changes below are not overwritten.
        super.initView()
        findViewById<IconFontTextView>(R.id.iftActionLeft).text = "  诉讼期限"
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)
        // Groups 3 to 7 and rows 10 and 13 to 16 are hidden because neither showRequest nor
        // showResult fills them.
        findViewById<Group>(R.id.layoutTotal1).visibility = View.VISIBLE
        findViewById<Group>(R.id.group3).visibility = View.GONE
        findViewById<Group>(R.id.group4).visibility = View.GONE
        findViewById<Group>(R.id.group5).visibility = View.GONE
        findViewById<Group>(R.id.group6).visibility = View.GONE
        findViewById<Group>(R.id.group7).visibility = View.GONE

        findViewById<TextView>(R.id.txtKey10).visibility = View.GONE
        findViewById<TextView>(R.id.txtValue10).visibility = View.GONE
        findViewById<TextView>(R.id.txtKey13).visibility = View.GONE
        findViewById<TextView>(R.id.txtValue13).visibility = View.GONE
        findViewById<TextView>(R.id.txtKey14).visibility = View.GONE
        findViewById<TextView>(R.id.txtValue14).visibility = View.GONE
        findViewById<TextView>(R.id.txtKey15).visibility = View.GONE
        findViewById<TextView>(R.id.txtValue15).visibility = View.GONE
        findViewById<TextView>(R.id.txtKey16).visibility = View.GONE
        findViewById<TextView>(R.id.txtValue16).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftSync).visibility = View.VISIBLE
        // The first tap reads presenter.calenderCreateBean, which builds the lazy bean at that
        // moment.
        findViewById<IconFontTextView>(R.id.iftSync).singleClick { CalendarActivity.openNewTask(this, presenter.calenderCreateBean) }
    }
}
