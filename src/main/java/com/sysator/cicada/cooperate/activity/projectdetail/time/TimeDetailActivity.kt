/*
 * Shows one time-tracking record and lets the user edit or delete it. The record's id comes from
 * the launching Intent. initView sets up the toolbar, a timer-button fragment and the delete and
 * edit buttons, then asks the presenter to load the record. The presenter calls back
 * onTimeDetailLoaded, which stores the record in timeDetail and rebuilds the detail list. Editing
 * opens EditTimeActivity for a result; an OK result there, like a successful delete here, sets
 * RESULT_OK for this activity's own caller.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.timer.TimerButtonFragment
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.orPlaceHolder
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.details.TimeDetailsBean
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class TimeDetailActivity : PresenterActivity<TimeDetailPresenter>(), TimeDetailContract.View {
    /**
     * Null when the Intent lacks the extra; then no load is started, and deleteTime is handed
     * null.
     */
    private val timeId: String? by lazy {
        intent.getStringExtra(TIME_DETAIL_ID)
    }
    /**
     * Defaults to false; the edit button passes the negated value to
     * EditTimeActivity.buildEditIntent.
     */
    private val fromProject by lazy {
        intent.getBooleanExtra(FROM_PROJECT, false)
    }

    private var isTimeChanged: Boolean = false
    /**
     * The last record delivered by the presenter. It stays null until the first load, and until
     * then the edit button does nothing.
     */
    private var timeDetail: TimeDetailsBean? = null

    companion object {
        private const val TIME_DETAIL_ID = "time_detail_id"
        private const val FROM_PROJECT = "from_project"
        private const val PROJECT_DETAIL = "project_detail"
        private const val CAN_EDIT = "can_edit"
        /**
         * Request code for the edit screen; onActivityResult reloads only for this code.
         */
        private const val REFRESH_DETAIL = 1000
        /**
         * canEdit defaults to true; when false, initView hides the R.id.fl container that holds
         * the timer fragment.
         */
        fun buildIntent(context: Context, timeId: String, fromProject: Boolean = false
                        , projectInfo: ProjectDetailInfo? = null,canEdit:Boolean=true): Intent {
            return Intent(context, TimeDetailActivity::class.java)
                    .putExtra(TIME_DETAIL_ID, timeId)
                    .putExtra(FROM_PROJECT, fromProject)
                    .putExtra(PROJECT_DETAIL, projectInfo)
                    .putExtra(CAN_EDIT,canEdit)
        }
    }

    override fun initView() {
        val title = findViewById<IconFontTextView>(R.id.iftTitle)
        title.text = getString(R.string.project_time_detail)
        val leftAction = findViewById<IconFontTextView>(R.id.iftActionLeft)
        leftAction.setIcon(0, 18, R.string.icon_left_allow)
        leftAction.singleClick {
            onBackPressed()
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, but the change may then be lost on restore.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl, TimerButtonFragment.newInstance(), TimerButtonFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        val btnDelete = findViewById<TextView>(R.id.btnDeleteTime)
        btnDelete.singleClick {
            // Confirmation dialog asking whether to delete the timing, warning that deletion
            // cannot be undone, with confirm and cancel buttons.
            val simpleMessageDialog = SimpleMessageDialog.newInstance("删除计时",
                    "删除后不可恢复，确定要删除该计时？", "确定", "取消")
            simpleMessageDialog.setOnClickListener(DialogInterface.OnClickListener { _, i ->
                when (i) {
                    // Only the positive button deletes; any other button index falls through the
                    // when and does nothing.
                    DialogInterface.BUTTON_POSITIVE -> {
                        presenter.deleteTime(timeId)
                    }
                }
            })
            simpleMessageDialog.show(supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
        }
        val btnEdit = findViewById<TextView>(R.id.btnEditTime)
        btnEdit.singleClick {
            timeDetail?.let {
                // True when the record's creator id equals the session user id; with no userInfo
                // the left side is null.
                val isMyCreated = it.userInfo?.id == SessionProvider.get().userId
                val username = it.userInfo?.username ?: ""
                // Appends ":00" to both times, so a value such as 09:30 is sent as 09:30:00. The
                // record's data field becomes createDate.
                val editIntent = EditTimeActivity.buildEditIntent(this, ResponseTaskBean(
                        timingId = it.timingId, isOwner = isMyCreated, userName = username
                        , description = it.description, projectName = it.projectName, taskName = it.taskName
                        , stageName = it.stageName, beginTime = it.beginTime + ":00"
                        , endTime = it.endTime + ":00", workHour = it.workHour, categoryName = it.categoryName
                        , projectId = it.projectId, stageId = it.stageId, taskId = it.taskId
                        , categoryId = it.categoryId, createDate = it.data),
                        !fromProject)
                // Passing REFRESH_DETAIL makes the edit result come back to onActivityResult.
                startActivityWithTransition(editIntent, REFRESH_DETAIL)
            }
        }
        timeId?.let {
            presenter.loadTimeDetail(it)
        }

        // The extra defaults to true, so the container is hidden only when a caller explicitly
        // passes false.
        if (!intent.getBooleanExtra(CAN_EDIT,true)){
            findViewById<LinearLayout>(R.id.fl).visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.fl).visibility=View.VISIBLE
        }
    }

    /**
     * Runs on the first load and again after each successful edit. Clearing llDetail first keeps a
     * reload from duplicating rows. The header comes first, then the eight rows in the order
     * called.
     */
    override fun onTimeDetailLoaded(timeDetail: TimeDetailsBean) {
        this.timeDetail = timeDetail
        val tvTime = findViewById<TextView>(R.id.tvTimeValue)
        // workHour is converted to a string before formatting.
        tvTime.text = TimeTransformationUtils.secondToHM(timeDetail.workHour.toString())
        findViewById<LinearLayout>(R.id.llDetail).removeAllViews()
        val headerView = LayoutInflater.from(this).inflate(R.layout.coop_time_detail_header,
                findViewById<LinearLayout>(R.id.llDetail), false)
        findViewById<LinearLayout>(R.id.llDetail).addView(headerView)
        addTimeDetailItem("开始时间" to orPlaceHolder(timeDetail.beginTime))
        addTimeDetailItem("结束时间" to orPlaceHolder(timeDetail.endTime))
        addTimeDetailItem("所属项目" to orPlaceHolder(timeDetail.projectName))
        addTimeDetailItem("所属阶段" to orPlaceHolder(timeDetail.stageName))
        addTimeDetailItem("所属任务" to orPlaceHolder(timeDetail.taskName))
        addTimeDetailItem("计时类型" to orPlaceHolder(timeDetail.categoryName))
        // Passes the MemberBean itself rather than text, so addTimeDetailItem shows the creator's
        // avatar and name.
        addTimeDetailItem("创建人" to timeDetail.userInfo)
        addTimeDetailItem("工作内容" to orPlaceHolder(timeDetail.description))
    }

    /**
     * Inflates with attachToRoot false and adds the row explicitly at the end, so rows appear in
     * call order. A String value shows as text with the avatar hidden. A MemberBean shows the
     * avatar and username. Any other value, including null, leaves the inflated defaults but still
     * adds the row.
     */
    private fun addTimeDetailItem(pair: Pair<String, Any?>) {
        val detailItem = LayoutInflater.from(this).inflate(R.layout.item_coop_time_detail_pair,
                findViewById<LinearLayout>(R.id.llDetail), false)
        val tvName = detailItem.findViewById<TextView>(R.id.tvKey)
        val ifTip = detailItem.findViewById<IconFontTextView>(R.id.iftAvatar)
        val tvValue = detailItem.findViewById<TextView>(R.id.tvView)
        tvName.text = pair.first
        when (pair.second) {
            is String -> {
                tvValue.text = pair.second as String
                ifTip.visibility = View.GONE
            }
            is MemberBean -> {
                ifTip.visibility = View.VISIBLE
                val memberBean = pair.second as MemberBean
                tvValue.text = memberBean.username.toString()
                ifTip.loadAvatar(memberBean)
            }
        }
        findViewById<LinearLayout>(R.id.llDetail).addView(detailItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit, or any other request code, leaves the shown record untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REFRESH_DETAIL) {
            isTimeChanged = true
            // Marks the result here so the caller learns of the change even if the user then
            // simply goes back.
            setResult(Activity.RESULT_OK)
            timeId?.let {
                presenter.loadTimeDetail(it)
            }
        }
    }

    override fun onTimeDeleteSuccess() {
        ToastUtils.showToast("计时删除成功", true)
        // Set before onBackPressed so the result is in place when the activity finishes.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun createPresenter(): TimeDetailPresenter {
        return TimeDetailPresenter(this, TimeDetailModule())
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_coop_time_detail
    }
}
