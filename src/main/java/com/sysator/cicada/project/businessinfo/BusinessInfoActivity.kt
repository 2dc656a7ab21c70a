/*
 * Edits the basic business information of a project that arrives as a ProjectDetailBean intent
 * extra. showDetail fills the form from that bean. The priority dialog, the team picker result and
 * the confirm button each write back into that same bean. The confirm button checks that a team is
 * set and that any email is well formed, copies the remaining fields into the bean, wraps it in a
 * ProjectUpdateBean and hands it to the presenter. The showUpdateSuccess and showError view
 * callbacks then either return the saved bean to the caller and close, or report the failure.
 */
package com.sysator.cicada.project.businessinfo

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.project.more.FloatCharSequenceFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.theme.ListDialog
import kotlinx.android.synthetic.main.activity_business_info.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class BusinessInfoActivity : PresenterActivity<BusinessInfoContract.Presenter>(), BusinessInfoContract.View {


    /**
     * Read once from the DATA_KEY extra and then changed in place by the priority dialog,
     * onActivityResult and the confirm handler, so these edits build up on this one instance.
     */
    internal val projectInfo by lazy { intent.getParcelableExtra<ProjectDetailBean>(DATA_KEY) }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_business_info
    }

    override fun initView() {
        //初始化标题相关的view
        var titleView: IconFontTextView = findViewById(R.id.iftActionLeft)
        titleView.setIcon(0, 14, getString(R.string.icon_close))
        titleView.setOnClickListener {
            onBackPressed()
        }
        titleView = findViewById(R.id.iftTitle)
        titleView.text = "基本业务信息"
        titleView = findViewById(R.id.iftActionRight)
        titleView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        titleView.setIcon(0, 18, getString(R.string.icon_ensure))
        titleView.singleClick {
            // The checks and field reads run 100 ms after the tap instead of inside the click
            // itself.
            titleView.postDelayed({
                // With no team selected, the team row is marked activated and its key label is
                // rebuilt with the flag set to true, and nothing is sent.
                if (projectInfo.orgInfo.isEmpty()) {
                    layoutTeam.isActivated = true
                    txtTeamKey.text = getKeyString("所属团队*", true)
                    return@postDelayed
                }
                
                val emailValue = editEmailValue.text.toString().trim()
                // An empty email passes; only a non-empty value that fails StringUtils.checkEmail
                // stops the update and marks the email row.
                if (emailValue.isNotEmpty() && !StringUtils.checkEmail(emailValue)) {
                    layoutEmail.isActivated = true
                    txtEmailKey.isActivated = true
                    return@postDelayed
                }
                
                val moneyValue = editMoneyValue.text.toString()
                presenter.updateBusinessInfo(ProjectUpdateBean().apply {
                    id = projectInfo.id
                    projectScope = projectInfo.projectScope
                    // apply changes projectInfo itself, so the typed values stay on the activity's
                    // bean even if the update later fails. Priority and orgInfo were already
                    // written earlier and are not set here.
                    caseCreateTempBean = projectInfo.apply {
                        summary = editSummaryValue.text.toString()
                        // When caseNumberInfo is null, the typed custom number is dropped.
                        caseNumberInfo?.let {
                            it.content = editCustomNumberValue.text.toString()
                        }
                        name = editNameValue.text.toString()
                        customerName = editMainNameValue.text.toString()
                        money = moneyValue
                        subjectMatter = editSubjectMatterValue.text.toString()
                        // Dates go out in the displayed dotted form, e.g. "yyyy.MM.dd", not in the
                        // dashed form that showDetail converts on load.
                        startTime = txtStartTimeValue.text.toString()
                        endTime = txtEndTimeValue.text.toString()
                        email = emailValue
                        address = editAddressValue.text.toString().trim()
                        serviceRange = editServiceRangeValue.text.toString().trim()
                    }
                })
            }, 100)
        }
        
        txtTeamKey.text = getKeyString("所属团队*", false)
        layoutTeam.singleClick {
            // Clears the team error mark before the picker opens, passing the current orgInfo and
            // an empty id when id is null.
            txtTeamKey.text = getKeyString("所属团队*", false)
            it.isActivated = false
            startActivityForResult(TeamActivity.newIntent(this, projectInfo.id.orEmpty(), projectInfo.orgInfo), REQUEST_TEAM)
        }
        
        // Visibility follows projectScope strings: summary and subject matter show only for "1",
        // main name hides only for "3", and service range shows only for "3".
        layoutSummary.visibility = if (projectInfo.projectScope == "1") View.VISIBLE else View.GONE
        editSummaryValue.setOnClickListener {
            it.openInputMethod()
        }
        
        editCustomNumberValue.setOnClickListener {
            it.openInputMethod()
        }
        
        editNameValue.setOnClickListener {
            it.openInputMethod()
        }
        
        layoutMainName.visibility = if (projectInfo.projectScope == "3") View.GONE else View.VISIBLE
        editMainNameValue.setOnClickListener {
            it.openInputMethod()
        }

        layoutPriorityValue.setOnClickListener {
            val des = arrayOf("普通", "紧急", "非常紧急")
            val priorityDialog = ListDialog(this)
            priorityDialog.setTextColor(arrayOf(R.color.colorDarkGray, R.color.colorWarning, R.color.colorError))
            priorityDialog.setTitle("设置优先级")
            // The tapped index 0, 1 or 2 sets both the label from des and the stored priority to
            // that same number.
            priorityDialog.setSingleChoiceItems(des) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> {
                        txtPriorityValue.text = des[0]
                        this.projectInfo.priority = 0
                    }
                    1 -> {
                        txtPriorityValue.text = des[1]
                        this.projectInfo.priority = 1
                    }
                    2 -> {
                        txtPriorityValue.text = des[2]
                        this.projectInfo.priority = 2
                    }
                }
            }
            priorityDialog.show()
            // Preselects the current priority; any value other than 0 or 1 is shown as index 2.
            priorityDialog.setItemChecked(when (this.projectInfo.priority.toString()) {
                "0" -> {
                    0
                }
                "1" -> {
                    1
                }
                else -> {
                    2
                }
            })
        }

        editMoneyValue.run {
            // The pattern accepts up to 13 integer digits and an optional fraction of at most two
            // digits.
            val filter = FloatCharSequenceFilter(Regex("[\\d]{0,13}?(\\.[\\d]{0,2}?)?"), 13, 2)
            filters = arrayOf<InputFilter>(filter)
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // On losing focus the value is padded to two decimals: "12" becomes "12.00",
                    // "12." becomes "12.00", "12.5" becomes "12.50". An empty field stays empty.
                    val index = text.indexOf('.')
                    setText(
                        when {
                            index == -1 -> {
                                if (text.isEmpty()) text else "${text}.00"
                            }
                            index == text.length - 1 -> {
                                "${text}00"
                            }
                            index == text.length - 2 -> {
                                "${text}0"
                            }
                            else -> text
                        }
                    )
                }
            }
            setOnClickListener {
                it.openInputMethod()
                // A field holding exactly "0.0" is emptied on tap so the user starts fresh; "0.00"
                // or other zero forms are left as they are.
                if ((it as EditText).text.toString() == "0.0") {
                    it.setText(null)
                }
            }
        }
        
        layoutSubjectMatter.visibility = if (projectInfo.projectScope == "1") View.VISIBLE else View.GONE
        editSubjectMatterValue.run {
            val filter = FloatCharSequenceFilter(Regex("[\\d]{0,16}?(\\.[\\d]{0,2}?)?"), 13, 2)
            filters = arrayOf<InputFilter>(filter)
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Same two-decimal padding as the money field when focus leaves.
                    val index = text.indexOf('.')
                    setText(
                        when {
                            index == -1 -> {
                                if (text.isEmpty()) text else "${text}.00"
                            }
                            index == text.length - 1 -> {
                                "${text}00"
                            }
                            index == text.length - 2 -> {
                                "${text}0"
                            }
                            else -> text
                        }
                    )
                }
            }
            setOnClickListener {
                it.openInputMethod()
                if ((it as EditText).text.toString() == "0.0") {
                    it.setText(null)
                }
            }
        }

        layoutServiceStart.singleClick {
            setServiceTime(true)
        }
        
        layoutServiceEnd.singleClick {
            setServiceTime(false)
        }

        editEmailValue.singleClick {
            layoutEmail.isActivated = false
            txtEmailKey.isActivated = false
            it.openInputMethod()
        }
        
        editAddressValue.singleClick {
            it.openInputMethod()
        }

        layoutServiceRange.visibility = if (projectInfo.projectScope != "3") View.GONE else View.VISIBLE
        editServiceRangeValue.singleClick {
            it.openInputMethod()
        }
        showDetail()
    }

    override fun createPresenter(): BusinessInfoContract.Presenter {
        return BusinessInfoPresenter(this, BusinessInfoModule())
    }

    override fun showUpdateSuccess(projectInfo: ProjectDetailBean) {
        // The updated bean goes back under RESPONSE_PROJECT with RESULT_OK before the screen
        // closes.
        setResult(Activity.RESULT_OK, Intent().putExtra(RESPONSE_PROJECT, projectInfo))
        onBackPressed()
    }

    override fun showError(t: Throwable?) {
        // An HttpResultException with code 500 shows a generic failure toast; every other error
        // goes to the base handling.
        if (t is HttpResultException && t.code == 500) {
            ToastUtils.showToast("操作失败")
        } else {
            super.showError(t)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit &&, super.dispatchTouchEvent runs only when the gesture
        // holder returns true; otherwise the event goes no further and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(
                ev,
                this.findViewById<IconFontTextView>(R.id.iftActionLeft),
                this.findViewById<IconFontTextView>(R.id.iftActionRight)) && super.dispatchTouchEvent(ev)
    }

    private fun showDetail() {
        // Team names are joined with ", ", and a null name becomes an empty entry.
        txtTeamValue.text = projectInfo.orgInfo.joinToString {
            it.name.orEmpty()
        }
        editSummaryValue.setText(projectInfo.summary)
        editCustomNumberValue.setText(projectInfo.caseNumberInfo?.content)
        editNameValue.setText(projectInfo.name)
        editMainNameValue.setText(projectInfo.customerName)
        // Any priority other than 0 or 1 is labelled as the most urgent.
        txtPriorityValue.text = when (projectInfo.priority.toString()) {
            "0" -> {
                "普通"
            }
            "1" -> {
                "紧急"
            }
            else -> {
                "非常紧急"
            }
        }
        editMoneyValue.setText(projectInfo.money)
        editSubjectMatterValue.setText(projectInfo.subjectMatter)
        // Stored dashed dates are shown with dots so setServiceTime can parse them with the
        // "yyyy.MM.dd" pattern; a null date shows as empty.
        txtStartTimeValue.text = projectInfo.startTime?.replace("-", ".") ?: ""
        txtEndTimeValue.text = projectInfo.endTime?.replace("-", ".") ?: ""
        editEmailValue.setText(projectInfo.email.orEmpty())
        editAddressValue.setText(projectInfo.address.orEmpty())
        editServiceRangeValue.setText(projectInfo.serviceRange.orEmpty())
    }

    private fun setServiceTime(isStart: Boolean) {
        // For the start picker the start text is used. Only for the end picker does the null fall
        // through the elvis to the end text.
        val timeStr = if (isStart) {
            txtStartTimeValue.text.toString()
        } else {
            null
        } ?: txtEndTimeValue.text.toString()

        // An empty field opens on today. Text that does not match the dotted pattern makes
        // DateTime.parse throw.
        val dateTime = if (timeStr.isEmpty()) {
            DateTime.now()
        } else {
            DateTime.parse(timeStr, DateTimeFormat.forPattern("yyyy.MM.dd"))
        }
        // DatePicker months are zero-based while Joda's are one-based, so monthOfYear 3 is passed
        // as 2. The listener is null because the positive button below reads the picker itself.
        DatePickerDialog(this, null, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth).apply {
            // The neutral button clears whichever date this dialog was opened for.
            setButton(DialogInterface.BUTTON_NEUTRAL, "移除") { dialog, _ ->
                dialog.dismiss()
                if (isStart) {
                    txtStartTimeValue.text = null
                } else {
                    txtEndTimeValue.text = null
                }
            }
            setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialog, _ ->
                dialog.dismiss()
                // Adds one to the picker month to get back to Joda's one-based month.
                val curDate = (dialog as DatePickerDialog).datePicker.run {
                    dateTime.withYear(year)
                            .withMonthOfYear(month + 1)
                            .withDayOfMonth(dayOfMonth)
                }
                if (isStart) {
                    txtStartTimeValue.text = curDate.toString("yyyy.MM.dd")
                    // Zero-padded "yyyy.MM.dd" strings sort like the dates they hold, so a plain
                    // string comparison works. A start later than the end pulls the end up to the
                    // start.
                    if (txtEndTimeValue.text.isNotEmpty() && txtStartTimeValue.text.toString() > txtEndTimeValue.text.toString().trim()) {
                        txtEndTimeValue.text = txtStartTimeValue.text
                    }
                } else {
                    txtEndTimeValue.text = curDate.toString("yyyy.MM.dd")
                    // In the same way, an end earlier than the start pulls the start down to the
                    // end.
                    if (txtStartTimeValue.text.isNotEmpty() && txtEndTimeValue.text.toString() < txtStartTimeValue.text.toString()) {
                        txtStartTimeValue.text = txtEndTimeValue.text
                    }
                }
            }
            setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialog, _ ->
                dialog.dismiss()
            }
            setMessage("请选择日期")
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_TEAM == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // Only a RESULT_OK with data replaces the teams, in place, with the "selectedTeam"
                // list. A cancelled pick leaves orgInfo unchanged.
                projectInfo.orgInfo.clear()
                projectInfo.orgInfo.addAll(data.getParcelableArrayListExtra<TeamBean>("selectedTeam"))
                txtTeamValue.text = projectInfo.orgInfo.joinToString {
                    it.name.orEmpty()
                }
            }
        }
    }

    companion object {
        /**
         * Only builds the Intent; the caller must start it, and it must start it for a result to
         * receive RESPONSE_PROJECT.
         */
        fun open(context: Context, projectDetailBean: ProjectDetailBean) =
                Intent(context, BusinessInfoActivity::class.java).apply {
                    putExtra(DATA_KEY, projectDetailBean)
                }

        private const val DATA_KEY = "DATA_key"

        const val RESPONSE_PROJECT = "response_project"

        /**
         * Request code that onActivityResult uses to recognise the TeamActivity result.
         */
        const val REQUEST_TEAM = 1
    }

}
