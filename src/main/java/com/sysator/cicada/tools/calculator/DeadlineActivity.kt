/*
 * Lets the user choose a deadline type, an optional subclass and a start date, then asks the
 * presenter to calculate and opens a result screen. The activity forwards clicks to the presenter
 * and draws whatever the presenter pushes back through the view callbacks, such as showDeadLine,
 * showSubclass, showDaysCount and openDatePicker. The calculate button is enabled when a date is
 * picked in the dialog and disabled on both reset paths: the reset link on this screen and a
 * RESULT_OK from the result screen. The start-time row's activated state marks a date outside the
 * allowed range.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import com.sysator.cicada.CommonClickableSpan
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.SingleChoiceBottomSheet
import kotlinx.android.synthetic.main.activity_deadline.*
import org.joda.time.DateTime
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class DeadlineActivity : PresenterActivity<IDeadlinePresenter>(),
    IDeadlineView {
    override fun getContentViewLayoutId(): Int = R.layout.activity_deadline

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }
        iftTitle.text = "诉讼期限"
        iftActionRight.visibility = View.GONE
        txtDeadlineTypeKey.singleClick {
            val options = presenter.getDeadlineTypeList()
            SingleChoiceBottomSheet().apply {
                setTitle("期限类型")
                // The preselected index and the click handler both use the same options list, so a
                // tapped position maps back to the same pair the presenter handed out.
                setSelectedPosition(options.indexOf(presenter.getSelectedDeadline()))
                setOnItemClickListener { position ->
                    presenter.onDeadlineTypeChanged(options[position])
                    dismiss()
                }
                // Rows show only each pair's second element. The first element is kept for the
                // presenter and is not displayed.
                adapter.refresh(options.map { "" to it.second }, null)
            }.show(supportFragmentManager, null)
        }
        layoutSubclassKey.singleClick {
            val options = presenter.getSubclassList()
            SingleChoiceBottomSheet().apply {
                // The sheet title is built from the display name of the deadline type selected
                // now.
                setTitle("${presenter.getSelectedDeadline().second}类型")
                setSelectedPosition(options.indexOf(presenter.getSubclass()))
                setOnItemClickListener { position ->
                    presenter.onSubclassChanged(options[position])
                    dismiss()
                }
                adapter.refresh(options.map { "" to it }, null)
            }.show(supportFragmentManager, null)
        }
        txtStartTimeTypeKey.singleClick {
            // Clears the error marking that showError sets before a new date is chosen.
            it.isActivated = false
            presenter.onStartTimeClicked(txtStartTimeValue.text.toString())
        }
        txtMessage.movementMethod = LinkMovementMethod.getInstance()
        txtMessage.setText(
            SpannableStringBuilder("《诉讼期限计算规则》").apply {
                setSpan(
                    CommonClickableSpan {
                        CalculateRuleActivity.open(
                            this@DeadlineActivity,
                            "诉讼期限计算规则",
                            "deadline",
                            presenter.getZipType().first.toString()
                        )
                    }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                insert(0, "依据")
                append("，结果仅供参考")
            }
        )
        txtReset.singleClick {
            presenter.onReset()
            // Disables calculation until a new date is picked, matching the enabling in the date
            // dialog's listener.
            btnCalculate.isEnabled = false
            txtStartTimeTypeKey.isActivated = false
        }
        btnCalculate.singleClick {
            presenter.onCalculate(txtStartTimeValue.text.toString())
        }
    }

    override fun createPresenter(): DeadlinePresenter {
        return DeadlinePresenter(this, DeadlineModule())
    }

    override fun showDeadLine(deadline: Triple<Boolean, String, String>) {
        txtDeadlineTypeValue.text = deadline.second
        txtDaysCountKey.text = deadline.third
    }

    override fun showSubclass(subclass: String?) {
        if (subclass == null) {
            layoutSubclass.visibility = View.GONE
            txtSubClassValue.text = null
        } else {
            layoutSubclass.visibility = View.VISIBLE
            txtSubClassValue.text = subclass
        }
    }

    override fun showStartTime(startTime: String) {
        txtStartTimeValue.text = startTime
    }

    override fun showDaysCount(count: Int) {
        // A negative count means years. For example, -2 shows "2年", 15 shows "15天" and 0 shows
        // "0天".
        txtDaysCountValue.text = if (count >= 0) "${count}天" else "${-count}年"
    }

    override fun openDatePicker(
        startDate: DateTime,
        endDate: DateTime,
        selectedDate: DateTime
    ) {
        // The dialog takes dash-separated dates. The chosen date comes back in a dotted
        // year.month.day form instead.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val startDateStr = sdf.format(startDate.toDate())
        val endDateStr = sdf.format(endDate.toDate())
        val selectedDateStr = sdf.format(selectedDate.toDate())
        SelectDateDialog.newInstance(
            startDateStr,
            endDateStr,
            selectedDateStr,
            "选择时间"
        ).apply {
            setResultListener { year, month, day ->
                this@DeadlineActivity.txtStartTimeValue.text = "$year.$month.$day"
                this@DeadlineActivity.btnCalculate.isEnabled = true
            }
        }.show(supportFragmentManager, "SELECT_DATE")
    }

    override fun showCalculateComplete(request: ArrayList<Pair<String, String>>, result: DeadlineResult) {
        // Started for a result so the result screen can ask this form to reset under
        // REQUEST_RESET.
        startActivityForResult(
            DeadlineResultActivity.getIntent(this, request, result),
            REQUEST_RESET
        )
    }

    override fun showError(t: Throwable?) {
        // The base error handling runs for every error, including the one handled below.
        super.showError(t)
        if (t is Http400Exception) {
            // runCatching turns a body that is not JSON into null, so the check below fails
            // quietly.
            val json = runCatching { JSONObject(t.rawMessage) }.getOrNull()
            // Only this error description marks the start-time row. Other 400 errors get just the
            // base handling. A body that is not JSON or lacks "error_description" gets just the
            // base handling too.
            if (json?.optString("error_description") == "计算期限的日期不在计算范围内") {
                ToastUtils.showToast("超出计算年限范围")
                txtStartTimeTypeKey.isActivated = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code leaves the form and its entered values as they
        // are.
        if (requestCode == REQUEST_RESET && resultCode == Activity.RESULT_OK) {
            presenter.onReset()
            btnCalculate.isEnabled = false
            txtStartTimeTypeKey.isActivated = false
        }
    }

    companion object {
        /**
         * Matches the request code passed when the result screen is started.
         */
        const val REQUEST_RESET = 1

        fun open(context: Context) {
            context.startActivity(Intent(context, DeadlineActivity::class.java))
        }
    }
}
