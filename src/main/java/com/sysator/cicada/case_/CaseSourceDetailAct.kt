/*
 * Shows one case source's details and moves its application through the workflow. The release id
 * from the launch intent goes to the presenter, whose setCaseSourceDetail callback caches the
 * detail in mDetailVO and fills the fields. Depending on enterType and applyStatus, that callback
 * then requests either the feedback list for the progress view or the application records. The
 * status buttons read the cached detail to choose the next status and ask the presenter to update
 * it. updateData, part of the view contract, reloads the detail and broadcasts a refresh on
 * EventBus; a RESULT_OK for request code 1330 switches enterType to 1 and reloads.
 */
package com.sysator.cicada.case_

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lihang.ShadowLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackReqVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UpdateCaseSourceStateReqVO
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.dialog.CallPhoneDialog
import com.sysator.cicada.dialog.CaseSourceContract
import com.sysator.cicada.dialog.CaseSourceFilterDialog
import com.sysator.cicada.dialog.FeedbackDialog
import com.sysator.cicada.dialog.FeedbackRecordDialog
import com.sysator.cicada.dialog.SimpleDialog
import com.sysator.cicada.lawyer_card.EditLawyerCardAct
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.DateUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.simple.eventbus.EventBus

/**
 * Acts as the View side of CaseSourceContract and builds its own presenter in createPresenter. The
 * list, my-list, signed-record, count and add-feedback callbacks have empty bodies here, so only
 * the detail, apply-record, feedback, filter and updateData callbacks change this screen.
 */
class CaseSourceDetailAct : PresenterActivity<CaseSourceContract.Presenter>(), CaseSourceContract.View {

    private val applyAdapter: CaseSourceApplyAdapter = CaseSourceApplyAdapter()
    private val caseFeedbackAdapter: CaseFeedbackAdapter = CaseFeedbackAdapter()
    /**
     * Latest detail from setCaseSourceDetail. It stays null until the first load, so clickNext and
     * clickOpt match no branch before then.
     */
    private var mDetailVO: CaseSourceDetailVO? = null
    /**
     * Release id from the intent, used to load the detail and the application records and to open
     * the card editor.
     */
    private var releaseId: String? = null

    /**
     * Reloads when an existing instance receives a new intent. Only the release id is replaced;
     * enterType keeps the value read in initView.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        releaseId = intent?.getStringExtra(RELEASE_ID)
        releaseId?.let { presenter.getCaseSourceDetail(it) }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.act_case_resource_detail
    }

    /**
     * Holds three views against four labels and four icons, yet setProgressState colours all three
     * lists by the same index. Resolved lazily with findViewById, so first access must come after
     * the content view is set.
     */
    private val mVList: List<View> by lazy {
        listOf(
            findViewById<View>(R.id.mVPass),
            findViewById<View>(R.id.mVContacted),
            findViewById<View>(R.id.mVSignCheck))
    }
    /**
     * Step icons in order apply, pass, contacted, sign check; each index matches mTvList.
     */
    private val mPgList: List<IconFontTextView> by lazy {
        listOf(
            findViewById<IconFontTextView>(R.id.mPgApply),
            findViewById<IconFontTextView>(R.id.mPgPass),
            findViewById<IconFontTextView>(R.id.mPgContacted),
            findViewById<IconFontTextView>(R.id.mPgSignCheck))
    }
    private val mTvList: List<TextView> by lazy {
        listOf(
            findViewById<TextView>(R.id.mTvStateApply),
            findViewById<TextView>(R.id.mTvStatePass),
            findViewById<TextView>(R.id.mTvStateContacted),
            findViewById<TextView>(R.id.mTvStateSignCheck))
    }
    /**
     * Entry mode, default 1. Value 0 hides the phone and explanation header actions and forces the
     * application-record layout in setCaseSourceDetail. Only value 1 lets setState fill the
     * contact panel.
     */
    private var enterType : Int? = 1

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle)
            .text = getString(R.string.case_source_title)
        releaseId = intent.getStringExtra(RELEASE_ID)
        // getIntExtra returns 1 when the extra is absent.
        enterType = intent?.getIntExtra(ENTER_TYPE, 1)


        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CaseSourceDetailAct)
            adapter = applyAdapter
        }
        findViewById<RecyclerView>(R.id.mRvFeedback).apply {
            layoutManager = LinearLayoutManager(this@CaseSourceDetailAct)
            adapter = caseFeedbackAdapter
        }

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 18, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, getString(R.string.icon_client_phone))
            // Hidden only for enterType 0; onActivityResult shows it again.
            visibility = if (enterType != 0) VISIBLE else GONE
            singleClick {
                val mDialog = CallPhoneDialog.newInstance("13800000000")
                mDialog.setOnSaveListener {
                    callService(it)
                }
                mDialog.show(supportFragmentManager, "callClientDialog")
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRightSub).apply {
            setIcon(0, 18, getString(R.string.icon_remind))
            visibility = if (enterType != 0) VISIBLE else GONE
            singleClick {
                CaseSourceExplainAct.open(this@CaseSourceDetailAct)
            }
        }

        findViewById<IconFontTextView>(R.id.mTvAdd).apply {
            singleClick {
                // The saved content and date go to addFeedback together with the cached applyId,
                // the detail id and the value 3, the same value passed to getFeedbackRecord.
                val feedbackDialog = FeedbackDialog.newInstance("跟进反馈", "请输入反馈内容", null, null)
                feedbackDialog.setOnSaveListener { content, date ->
                    presenter.addFeedback(FeedbackReqVO(mDetailVO?.applyId, mDetailVO?.id, content, date), 3)
                }
                feedbackDialog.show(supportFragmentManager, "FeedbackDialog")
            }
        }

        findViewById<TextView>(R.id.mTvFeedbackMore).apply {
            singleClick {
                val feedbackRecordDialog = FeedbackRecordDialog()
                // When the record dialog reports a successful add, the list on this screen is
                // refreshed through getFeedbackRecord. Nothing happens if there is no detail or
                // applyId.
                feedbackRecordDialog.addSuccess {
                    mDetailVO?.applyId?.let { presenter.getFeedbackRecord(it, 3) }
                }
                feedbackRecordDialog.show(supportFragmentManager, "FeedbackRecordDialog")
                feedbackRecordDialog.detailVO = mDetailVO
            }
        }

        findViewById<Button>(R.id.btnSubmit).apply {
            singleClick {
                // Opens the card editor with the release id. The button is enabled only while
                // applyStatus is 0; see setCaseSourceDetail and setCaseApplyRecord.
                releaseId?.let { EditLawyerCardAct.open(this@CaseSourceDetailAct, it) }
            }
        }

        findViewById<TextView>(R.id.mTvOpt).apply {
            singleClick {
                clickOpt()
            }
        }

        findViewById<TextView>(R.id.mTvNext).apply {
            singleClick {// 下一步
                clickNext()
            }
        }

        // First load; without a release id in the intent nothing is requested.
        releaseId?.let { presenter.getCaseSourceDetail(it) }
    }

    /**
     * Advances the workflow from the cached applyStatus. Status 2 becomes 3 and status 3 becomes 4
     * after a confirmation dialog, while 5 becomes 6 at once with no dialog. Any other status, or
     * no detail yet, does nothing. Each update goes through updateCaseSourceStatus with the
     * applyId.
     */
    private fun clickNext() {
        when (mDetailVO?.applyStatus) {
            2 -> {// 去联系
                SimpleDialog.newInstance("已联系提示", "您确定已成功联系当事人并且能进行下一步沟通吗？点击确定后状态变为已联系并且无法撤回。", "确定", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            // Only the positive button sends the update; cancel leaves the status
                            // unchanged.
                            DialogInterface.BUTTON_POSITIVE -> mDetailVO?.let { presenter.updateCaseSourceStatus(UpdateCaseSourceStateReqVO(it.applyId, 3)) }
                            else -> {}
                        }
                    })
                    .show(supportFragmentManager, "onContactedDialog")
            }
            3 -> {// 签约核对
                SimpleDialog.newInstance("签约成功", "您确定与当事人成功签约？", "确定", "取消", "(点击确定后请等待后台核实)")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> mDetailVO?.let { presenter.updateCaseSourceStatus(UpdateCaseSourceStateReqVO(it.applyId, 4)) }
                            else -> {}
                        }
                    })
                    .show(supportFragmentManager, "onSignedDialog")
            }
            5 -> {// 结案核对
                mDetailVO?.let { presenter.updateCaseSourceStatus(UpdateCaseSourceStateReqVO(it.applyId, 6)) }
            }
        }
    }

    /**
     * Secondary action. Status 2 opens a dial dialog for the client's contact phone, and status 3
     * confirms and then sets status -1 (cancelled). Other statuses do nothing; for 4, 5 and 6
     * setOpt is called without an opt label, which hides this button.
     */
    private fun clickOpt() {
        when (mDetailVO?.applyStatus) {
            2 -> {// 联系当事人
                val mCallPhoneDialog = CallPhoneDialog.newInstance(mDetailVO?.contactPhone)
                mCallPhoneDialog.setOnSaveListener {
                    // Dials the number from the cached detail; the value passed to the listener is
                    // not used.
                    mDetailVO?.contactPhone?.let { callService(it) }
                }
                mCallPhoneDialog.show(supportFragmentManager, "callPhoneDialog")
            }
            3 -> {// 取消签约
                SimpleDialog.newInstance("签约取消", "您确定与当事人取消签约？", "确定", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> mDetailVO?.let { presenter.updateCaseSourceStatus(UpdateCaseSourceStateReqVO(it.applyId, -1)) }
                            else -> {}
                        }
                    })
                    .show(supportFragmentManager, "onCancelSignedDialog")
            }
        }


    }

    override fun createPresenter(): CaseSourceContract.Presenter {
        return CaseResourcePresenter(this, CaseSourceModule())
    }

    /**
     * Example: enterType 1 with applyStatus 2 shows progress and feedback, hides the application
     * records and the bottom buttons, colours the progress and requests feedback. enterType 0, or
     * applyStatus 0 with any enterType, shows the records and bottom buttons and requests the
     * records by release id.
     */
    override fun setCaseSourceDetail(detailVO: CaseSourceDetailVO) {
        mDetailVO = detailVO
        findViewById<TextView>(R.id.mTvLocation).text = "涉案地点：${detailVO.province}${detailVO.city}${detailVO.district}"
        if (enterType != 0 && detailVO.applyStatus != 0) {
            // 存在进度条， 是申请，跟进反馈状态,不存在申请记录列表。
            findViewById<ShadowLayout>(R.id.mShadowProgress).visibility = VISIBLE
            findViewById<ShadowLayout>(R.id.mShadowFeedback).visibility = VISIBLE
            findViewById<ShadowLayout>(R.id.mShadowApplyRecord).visibility = GONE
            // 按钮列表
            findViewById<ShadowLayout>(R.id.slBtnContainer).visibility = GONE
            setProgressState(detailVO)
            presenter.getFeedbackRecord(detailVO.applyId, 3)
        } else {
            // 不存在进度条， 显示申请，跟进反馈状态,申请记录列表。
            findViewById<ShadowLayout>(R.id.mShadowProgress).visibility = GONE
            findViewById<ShadowLayout>(R.id.mShadowFeedback).visibility = GONE
            findViewById<ShadowLayout>(R.id.mShadowApplyRecord).visibility = VISIBLE

            // 按钮列表
            findViewById<ShadowLayout>(R.id.slBtnContainer).visibility = VISIBLE
            findViewById<Button>(R.id.btnSubmit).apply {
                // Set again in setCaseApplyRecord once the counts arrive; that check also needs
                // places to remain.
                isEnabled = detailVO.applyStatus == 0
            }

            releaseId?.let {
                presenter.getCaseApplyRecord(it)
            }
        }

        setClient(detailVO)
        setState(detailVO)
        findViewById<TextView>(R.id.mTvOrigin).text = detailVO.reasonName
        // The template would print "null" for a null amount, but mGAmount below hides the row in
        // that case.
        findViewById<TextView>(R.id.mTvAmount).text = "${detailVO.subjectAmount}"
        findViewById<TextView>(R.id.mTvGoods).text = detailVO.subjectMatter
        findViewById<TextView>(R.id.mTvDemand).text = detailVO.specialDemand
        findViewById<TextView>(R.id.mTvOverview).text = detailVO.caseSummary
        findViewById<TextView>(R.id.mTvCaseName).text = detailVO.caseSourceName
        findViewById<TextView>(R.id.mTvFee).text = detailVO.chargeDescription

        // Each optional row group is hidden when its source string is null or empty.
        findViewById<Group>(R.id.mGAmount).visibility = if (detailVO.subjectAmount.isNullOrEmpty()) GONE else VISIBLE
        findViewById<Group>(R.id.mGGoods).visibility = if (detailVO.subjectMatter.isNullOrEmpty()) GONE else VISIBLE
        findViewById<Group>(R.id.mGDemand).visibility = if (detailVO.specialDemand.isNullOrEmpty()) GONE else VISIBLE
        findViewById<Group>(R.id.mGFee).visibility = if (detailVO.chargeDescription.isNullOrEmpty()) GONE else VISIBLE

        findViewById<TextView>(R.id.mTvTime).text = "登记时间：${DateUtils.format(detailVO.createTime)}"
    }

    /**
     * Colours the steps up to progress, and every index below progress turns blue. When
     * applyStatus is -1, the step at progress-1 turns grey instead and its icon becomes the
     * failure icon. Example: progress 3 with status -1 gives steps 0 and 1 blue and step 2 grey.
     * Indices at or above progress are not touched, and progress 0 changes nothing.
     */
    private fun setProgressState(detailVO: CaseSourceDetailVO) {
        mTvList.forEachIndexed { index, textView ->
            if (index == detailVO.progress - 1 && detailVO.applyStatus == -1) {// 最后一个状态标记已取消
                textView.setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_assist_trans))
            } else if (index < detailVO.progress) {
                textView.setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_fachan_blue))
            }
        }
        mPgList.forEachIndexed { index, iconFontTextView ->
            if (index == detailVO.progress - 1 && detailVO.applyStatus == -1) {
                iconFontTextView.replaceIcon(0, getString(R.string.icon_pg_fail))
                iconFontTextView.setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_assist_trans))
            } else if (index < detailVO.progress) {
                iconFontTextView.setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_fachan_blue))
            }
        }
        mVList.forEachIndexed { index, view ->
            if (index == detailVO.progress - 1 && detailVO.applyStatus == -1) {
                view.setBackgroundResource(R.color.cooperate_color_text_assist_trans)
            } else if (index < detailVO.progress) {
                view.setBackgroundResource(R.color.cooperate_color_fachan_blue)
            }
        }
    }

    /**
     * Remaining places are total minus applyTotal. Example: total 5 and applyTotal 3 show 2 and
     * keep the submit button enabled only if applyStatus is 0. When total equals applyTotal the
     * button is disabled whatever the status.
     */
    override fun setCaseApplyRecord(recordVO: CaseApplyRecordVO) {
        findViewById<TextView>(R.id.mTvTakes).text = "已有${recordVO.applyTotal}位律师申请接洽此案"
        findViewById<TextView>(R.id.mTvSurplus).text = "${recordVO.total - recordVO.applyTotal}"
        applyAdapter.refresh(recordVO.list, null)
        findViewById<ShadowLayout>(R.id.mShadowApplyRecord).visibility = VISIBLE

        findViewById<Button>(R.id.btnSubmit).apply {
            // mDetailVO is normally set here, because the records are requested from
            // setCaseSourceDetail.
            isEnabled = !(recordVO.total - recordVO.applyTotal == 0) && mDetailVO?.applyStatus == 0
        }
    }

    override fun setCaseSourceList(page: PageResponse<CaseSourceVO>) {
    }

    override fun setMyCaseSourceList(page: PageResponse<MyCaseSourceVO>) {
    }

    override fun setFeedbackRecord(record: List<FeedbackRecordVO>) {
        caseFeedbackAdapter.refresh(record, null)
        // The "more" link is shown only when at least one record exists.
        findViewById<TextView>(R.id.mTvFeedbackMore).visibility = if (record.isEmpty()) GONE else VISIBLE
    }

    /**
     * Reloads the detail, then posts the string "1" under the tag "refreshCaseSource" so that
     * EventBus subscribers for that tag can refresh.
     */
    override fun updateData() {
        releaseId?.let { presenter.getCaseSourceDetail(it) }
        EventBus.getDefault().post("1", "refreshCaseSource")
    }

    override fun addFeedbackSuccess() {
    }

    /**
     * Applies the loaded filter only when a CaseSourceFilterDialog is currently registered under
     * its simple class name as tag; otherwise the data is dropped. The dialog gets a single tab
     * titled "业务范围".
     */
    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {
        val tabTitles = arrayListOf("业务范围")
        val fragment = supportFragmentManager.findFragmentByTag(CaseSourceFilterDialog::class.java.simpleName)
        if (fragment is CaseSourceFilterDialog) {
            fragment.setupFilterData(filterItem, tabTitles)
        }
    }

    override fun setSignedRecord(record: List<NewestSignatureCaseVO>) {}

    override fun setUserCaseSourceCount(list: List<UserCaseSourceCountVO>) {}

    /**
     * Sets the status label and colour. For statuses 2 to 6 it fills the contact panel through
     * setOpt only when enterType is 1; for any other enterType those statuses leave mClContact's
     * visibility as it was.
     */
    private fun setState(detailVO: CaseSourceDetailVO) {
        when (detailVO.applyStatus) {//0未申请1申请中2申请通过3律师已联系4签约核对5已签约6，结案核实7已结案
            -1 -> {
                findViewById<TextView>(R.id.mTvState).text = "已取消"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_serious
                    )
                )
                // Hides the hint and both action buttons.
                setOpt(null)
                findViewById<ConstraintLayout>(R.id.mClContact).visibility = GONE
            }
            0 -> {
                // Status 0 gets an empty label, so no state text is visible.
                findViewById<TextView>(R.id.mTvState).text = ""
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_serious
                    )
                )
                findViewById<ConstraintLayout>(R.id.mClContact).visibility = GONE
            }
            1 -> {
                findViewById<TextView>(R.id.mTvState).text = "已申请"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_fachan_blue
                    )
                )
                findViewById<ConstraintLayout>(R.id.mClContact).visibility = GONE
            }
            2 -> {
                findViewById<TextView>(R.id.mTvState).text = "已通过"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_fachan_blue
                    )
                )
                if(enterType == 1) {
                    setOpt("您提交的申请已通过，请您联系当事人进行沟通", "联系当事人", "已联系当事人")
                    findViewById<ConstraintLayout>(R.id.mClContact).visibility = VISIBLE
                }

            }
            3 -> {
                findViewById<TextView>(R.id.mTvState).text = "已联系"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_fachan_blue
                    )
                )
                if(enterType == 1) {
                    setOpt("您已成功联系当事人，请确认您的签约情况", "签约取消", "签约成功")
                    findViewById<ConstraintLayout>(R.id.mClContact).visibility = VISIBLE
                }

            }
            4 -> {
                findViewById<TextView>(R.id.mTvState).text = "签约核对"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_fachan_blue
                    )
                )
                if(enterType == 1) {
                    setOpt("您已点击签约成功，请等待后台审核")
                    findViewById<ConstraintLayout>(R.id.mClContact).visibility = VISIBLE
                }

            }
            5 -> {
                findViewById<TextView>(R.id.mTvState).text = "已签约"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_fachan_blue
                    )
                )
                if(enterType == 1) {
                    // Shows the hint and only the next button. clickNext then sends status 6
                    // without a confirmation.
                    setOpt("恭喜您签约成功，请您确认该案件", nextTxt = "已结案")
                    findViewById<ConstraintLayout>(R.id.mClContact).visibility = VISIBLE
                }

            }
            6 -> {
                findViewById<TextView>(R.id.mTvState).text = "结案审核"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_fachan_blue
                    )
                )
                if(enterType == 1) {
                    setOpt("您已点击已结案，请等待后台审核")
                    findViewById<ConstraintLayout>(R.id.mClContact).visibility = VISIBLE
                }

            }
            7 -> {
                findViewById<TextView>(R.id.mTvState).text = "已结案"
                findViewById<TextView>(R.id.mTvState).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.cooperate_color_safe
                    )
                )
                findViewById<ConstraintLayout>(R.id.mClContact).visibility = GONE
            }
        }
    }

    private fun setClient(detailVO: CaseSourceDetailVO) {
        // customerType 1 is shown as an individual, with surname and name joined. Any other value
        // shows the enterprise name.
        if (detailVO.customerType != 1) {
            findViewById<DrawIconFontTextView>(R.id.mTvClientTitle).text = "企业客户"
            findViewById<TextView>(R.id.mTvClient).text = detailVO.enterpriseName
        } else {
            findViewById<DrawIconFontTextView>(R.id.mTvClientTitle).text = "个人客户"
            findViewById<TextView>(R.id.mTvClient).text = "${detailVO.surname}${detailVO.name}"
        }
    }

    /**
     * Each of the hint, opt button and next button is shown with its text only when its argument
     * is non-empty. Null or empty hides it, so setOpt(null) hides all three.
     */
    private fun setOpt(hint: String?, optTxt: String? = null, nextTxt: String? = null) {
        findViewById<TextView>(R.id.mTvHint).apply {
            if (hint.isNullOrEmpty()) {
                visibility = GONE
            } else {
                text = hint
                visibility = VISIBLE
            }
        }

        findViewById<TextView>(R.id.mTvOpt).apply {
            if (optTxt.isNullOrEmpty()) {
                visibility = GONE
            } else {
                text = optTxt
                visibility = VISIBLE
            }
        }

        findViewById<TextView>(R.id.mTvNext).apply {
            if (nextTxt.isNullOrEmpty()) {
                visibility = GONE
            } else {
                text = nextTxt
                visibility = VISIBLE
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    fun callService(phone: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    companion object {

        const val RELEASE_ID = "releaseId"
        const val ENTER_TYPE = "enter_type"

        /**
         * Starts this screen with the release id. enterType defaults to 1, the mode that shows the
         * header actions and the contact panel.
         */
        fun open(context: Context, id: String, enterType: Int = 1) {
            val intent = Intent(context, CaseSourceDetailAct::class.java).apply {
                putExtra(RELEASE_ID, id)
                putExtra(ENTER_TYPE, enterType)
            }
            context.startActivity(intent)
        }
    }

    /**
     * For request code 1330, any result other than RESULT_OK closes this screen. RESULT_OK
     * switches to enterType 1 and shows the header actions hidden for enterType 0. It then reloads
     * through updateData, which also posts the refresh event.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1330) {
            if (resultCode != Activity.RESULT_OK) {
                finish()
            } else {
                enterType = 1
                findViewById<IconFontTextView>(R.id.iftActionRight).visibility = VISIBLE
                findViewById<IconFontTextView>(R.id.iftActionRightSub).visibility = VISIBLE
                updateData()
            }
        }
    }
}
