/*
 * Edits an existing project and submits the changes. The caller passes the current
 * ProjectDetailInfo through buildIntent, and initView seeds four fragments and the serial-number
 * field from it. On submit, collectEditValue reads each fragment, which is found again by the
 * class-name tag it was added under, and builds a ProjectEditInfoBean. It stops early if a check
 * fails; otherwise it sends the edit request and closes with RESULT_OK when the server reports
 * code 0. The activity is registered on CicadaEventBus so that CreateErrorScrollEvent can scroll
 * the form to the section that holds an error.
 */
package com.sysator.cicada.cooperate.activity.editproject

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CreateErrorScrollEvent
import com.sysator.cicada.bean.CreateErrorType
import com.sysator.cicada.cooperate.activity.create.ProjectCustomFieldFragment
import com.sysator.cicada.cooperate.activity.create.ProjectDetailInfoFragment
import com.sysator.cicada.cooperate.activity.create.ProjectMemberFragment
import com.sysator.cicada.cooperate.activity.create.ProjectNameFragment
import com.sysator.cicada.cooperate.activity.create.EditCustomFieldDialog
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.entity.CustomField
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.entity.ProjectEditInfoBean
import com.sysator.cicada.cooperate.entity.SimpleTrailInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.findFragmentOrNull
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import org.simple.eventbus.Subscriber

class EditProjectActivity : BaseActivity() {

    companion object {
        /**
         * The same key is used to write the extra in buildIntent and to read it in initDetail, so
         * the two must stay in step.
         */
        const val PROJECT_DETAIL = "project_detail"

        fun buildIntent(context: Context, detail: ProjectDetailInfo): Intent {
            val intent = Intent(context, EditProjectActivity::class.java)
            intent.putExtra(PROJECT_DETAIL, detail)
            return intent
        }
    }

    /**
     * Read lazily on first use, which is in initView. Every later use treats it as non-null, so
     * the activity must be started with this extra, normally through buildIntent.
     */
    val initDetail by lazy { intent.getParcelableExtra<ProjectDetailInfo>(PROJECT_DETAIL) }

    private var numberInfo: CaseNumberInfo? = null
    private var hasChangeNumberManually = true

    /**
     * Built lazily because GestureDetectorHolder takes the activity. The holder is set to close
     * when the user scrolls and to keep the current focus.
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }

    /**
     * super.dispatchTouchEvent runs only when the holder returns true, so the holder can stop a
     * touch from reaching the views. The back icon and the serial-number icon are passed to it
     * with each event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById<View>(R.id.iftActionLeft), findViewById<View>(R.id.iftSerialNumber)) && super.dispatchTouchEvent(ev)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_coop_edie_project


    /**
     * Registers on the event bus first; onDestroy undoes this. All the sections are filled from
     * initDetail, and true is passed to each fragment factory.
     */
    override fun initView() {
        CicadaEventBus.register(this)
        // Deleting a field can leave the list empty, so the card's visibility is checked again
        // after each delete.
        val customFieldFragment = ProjectCustomFieldFragment.newInstance(true, initDetail.customField).apply {
            this.deleteCallBack = {
                handleCustomFieldVisible()
            }
        }
        // Each fragment is tagged with its class simpleName. collectEditValue and
        // onErrorScrollEvent look fragments up by these same tags, so renaming a class changes its
        // lookup key on both sides.
        supportFragmentManager.beginTransaction()
                .replace(R.id.nameInfoFragment, ProjectNameFragment.newInstance(true, initDetail), ProjectNameFragment::class.java.simpleName)
                .replace(R.id.detailInfoFragment, ProjectDetailInfoFragment.newInstance(true, initDetail), ProjectDetailInfoFragment::class.java.simpleName)
                .replace(R.id.customFieldFragment, customFieldFragment, ProjectCustomFieldFragment::class.java.simpleName)
                .replace(R.id.memberInfoFragment, ProjectMemberFragment.newInstance(true, initDetail), ProjectMemberFragment::class.java.simpleName)
                .commitAllowingStateLoss()

        findViewById<TextView>(R.id.tvTypeKey).text = getKeyString(getString(R.string.type_flag)
                , false)
        findViewById<TextView>(R.id.tvTypeValue).text = initDetail.projectTypeName
        findViewById<EditText>(R.id.etSN).setText(initDetail.projectSn)
        findViewById<EditText>(R.id.etSN).addDisableEmojiFilter()
        findViewById<EditText>(R.id.etSN).hint = "请输入项目编号"
        findViewById<IconFontTextView>(R.id.iftTitle).text = getString(R.string.project_info)
        findViewById<IconFontTextView>(R.id.iftActionLeft)
                .setIcon(0, 18, getString(R.string.icon_left_allow))
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick {
            onBackPressed()
        }
        // singleClick wraps the submit action, so all validation and the network call start from
        // collectEditValue.
        findViewById<Button>(R.id.btnSubmit).singleClick {
            collectEditValue()
        }
        findViewById<DrawIconFontTextView>(R.id.cardAddCustomFieldInfo)
                .singleClick {
                    // When the dialog saves, the new field is added to the custom-field fragment.
                    // The card is then shown, because the count is now at least one.
                    val dialog = EditCustomFieldDialog.newInstance().apply {
                        this.saveListener = {
                            val fragment = findFragmentOrNull<ProjectCustomFieldFragment>(this@EditProjectActivity)
                            fragment?.addCustomField(it)
                            handleCustomFieldVisible()
                        }
                    }
                    dialog.show(supportFragmentManager, EditCustomFieldDialog::class.java.simpleName)
                }

        // Only the member section is hidden when the edit-user access is missing. collectEditValue
        // still reads the member fragment, because it stays attached.
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_USER.name)) {
            findViewById<FrameLayout>(R.id.memberInfoContainer).visibility = View.GONE
        }

        // The commit above is asynchronous, so the fragment may not be attached yet. Posting to
        // the view delays the count check until later on the main thread.
        findViewById<FrameLayout>(R.id.customFieldFragment).post {
            handleCustomFieldVisible()
        }
    }

    /**
     * The card is hidden when the fragment is missing or reports zero fields, and shown for any
     * count of one or more.
     */
    private fun handleCustomFieldVisible() {
        val fragment = findFragmentOrNull<ProjectCustomFieldFragment>(this@EditProjectActivity)
        findViewById<FrameLayout>(R.id.cardCustomFieldInfo)
                .visibility =
                if ((fragment?.getCustomFieldCount() ?: 0) == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    /**
     * The checks run in order: project name, then the date order for adviser projects, then at
     * least one primary lawyer. Each failing check returns before any request is sent, and a
     * fragment that cannot be found just leaves its fields unset.
     */
    private fun collectEditValue() {
        val builder = ProjectEditInfoBean()
        builder.projectId = initDetail.projectId

        // An empty text box gives an empty string rather than null.
        builder.projectSn = findViewById<EditText>(R.id.etSN).text?.toString() ?: ""
        (supportFragmentManager.findFragmentByTag(ProjectNameFragment::class.java.simpleName) as? ProjectNameFragment)?.let {
            if (!it.checkProjectNameValid()) {
                return
            }
            builder.projectName = it.projectName
        }
        (supportFragmentManager.findFragmentByTag(ProjectDetailInfoFragment::class.java.simpleName) as? ProjectDetailInfoFragment)?.let {
            // Lawsuit projects send a trial list. Every other project type sends one
            // entrusted-matter id and its mapped name.
            if (ProjectTypeRepo.isLawSuitCase(initDetail.projectType)) {
                builder.trialList = arrayListOf<SimpleTrailInfo>().apply {
                    it.getTrailLevelList().forEach { trailInfo ->
                        this.add(SimpleTrailInfo().apply {
                            projectId = initDetail.projectId
                            businessScopeId = trailInfo.id
                            businessScopeName = trailInfo.name
                            // Only the first entry is used at each nested level: identification,
                            // then trial stage, then source role. A null list at any level leaves
                            // the fields after it null.
                            reasonId = trailInfo.identificationBeen?.get(0)?.id
                            reasonName = trailInfo.identificationBeen?.get(0)?.name
                            trialStageId = trailInfo.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.id
                            trialStageName = trailInfo.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.name
                            principalIdentityId = trailInfo.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.id
                            principalIdentityName = trailInfo.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.name
                        })
                    }
                }
            } else {
                builder.entrustedMatter = it.getSelectScopeId()
                // A null project type or scope id is replaced with an empty string before it is
                // mapped to a name.
                builder.entrustedMatterName = ProjectTypeRepo.mapCategoryToName(initDetail.projectType
                        ?: "", it.getSelectScopeId() ?: "")
            }

            builder.amount = it.getProjectAmount()

            if (ProjectTypeRepo.isAdviserCase(ProjectTypeRepo.mapScopeToInt(initDetail.projectType
                            ?: ""))) {
                builder.endTime = it.getEndTime()
                builder.startTime = it.getStartTime()

                // The order is compared only when both times are present. If either is blank, the
                // request is sent without this check.
                if (!builder.endTime.isNullOrBlank() && !builder.startTime.isNullOrBlank()) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val startCalendar = Calendar.getInstance()
                    val endCalendar = Calendar.getInstance()

                    startCalendar.time = format.parse(builder.startTime)
                    endCalendar.time = format.parse(builder.endTime)

                    // Only the year and the day of the year are compared, so clock times are
                    // ignored. For example, within one year, a start on day 100 and an end on day
                    // 99 shows a toast and stops the submit. Two times on the same day pass the
                    // check.
                    if (startCalendar[Calendar.YEAR] > endCalendar[Calendar.YEAR] || (startCalendar[Calendar.YEAR] == endCalendar[Calendar.YEAR] && startCalendar[Calendar.DAY_OF_YEAR] > endCalendar[Calendar.DAY_OF_YEAR])) {
                        ToastUtils.showToast("开始时间应早于结束时间")
                        return
                    }
                }
            }

            builder.level = it.getProjectLevel()

            builder.projectDesc = it.getProjectDesc()
        }
        (supportFragmentManager.findFragmentByTag(ProjectMemberFragment::class.java.simpleName) as? ProjectMemberFragment)?.let {
            // Lawyer objects are reduced to their ids. The list is rebuilt here, so it is empty,
            // never null, when the check below runs.
            builder.primaryLawyers = arrayListOf()
            it.chargeLawyer.forEach {
                builder.primaryLawyers?.add(it.id)
            }

            if (builder.primaryLawyers.isNullOrEmpty()) {
                ToastUtils.showToast("请选择项目主办律师")
                return
            }

            builder.pioneers = arrayListOf()
            it.sourceLawyer.forEach {
                builder.pioneers?.add(it.id)
            }

            builder.lesserLawyers = arrayListOf()
            it.memberLawyer.forEach {
                builder.lesserLawyers?.add(it.id)
            }
        }
        // Each pair from the fragment becomes a CustomField. If the fragment is missing,
        // customField is set to null.
        val customFields = findFragmentOrNull<ProjectCustomFieldFragment>(this)?.readCustomFieldResult()?.map {
            CustomField(it.first, it.second)
        }?.toCollection(ArrayList())
        builder.customField = customFields

        // Failed calls are retried according to RetryFilterFun. The body is taken out by
        // HttpBodyFun, and the threads are switched by SchedulersTransformer before the result
        // reaches the subscriber.
        NetRequestFactory.createCooperateProjectService()
                .editProject(builder)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(object : DisposableSubscriberAdapter<ApiResponse<Any>?>(null, false) {
                    override fun onStart() {
                        super.onStart()
                        showLoadingView(true)
                    }

                    // A code of 0 counts as success. Any other code, or a null response, goes to
                    // onError as an HttpResultException. That exception uses code 401 and a
                    // default message when the response lacks them.
                    override fun onNext(t: ApiResponse<Any>?) {
                        if (t?.code == 0) {
                            setResult(Activity.RESULT_OK)
                            onBackPressed()
                        } else {
                            onError(HttpResultException(t?.code ?: 401, t?.message
                                    ?: "请求失败"))
                        }
                    }

                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        // The toast appears only when the throwable has a message.
                        t?.message?.let {
                            ToastUtils.showToast(it)
                        }
                    }

                    // The loading view is shown in onStart and hidden here.
                    override fun onComplete() {
                        super.onComplete()
                        showLoadingView(false)
                    }
                })
    }

    /**
     * A section posts this event when it finds an error, so the scroll view can move to that
     * section. event.dy is added to the section's top as an extra offset.
     */
    @Subscriber
    fun onErrorScrollEvent(event: CreateErrorScrollEvent) {
        val targetY = when (event.from) {
            CreateErrorType.PROJECT_NAME_INFO -> {
                // The name fragment sits inside baseInfoContainer, so its view's y, measured
                // within that container, is added to the container's y. For example, a container
                // at 300 plus a view at 40 with dy of -20 scrolls to 320.
                findViewById<FrameLayout>(R.id.baseInfoContainer).y.plus(
                        (supportFragmentManager.findFragmentByTag(ProjectNameFragment::class.java.simpleName)?.view?.y
                                ?: 0f))
            }
            CreateErrorType.PROJECT_MEMBER_INFO -> {
                findViewById<FrameLayout>(R.id.memberInfoContainer).y
            }
            CreateErrorType.DETAIL_INFO -> {
                findViewById<FrameLayout>(R.id.detailInfoContainer).y
            }
            else -> 0f
        }
        // Event types not handled above scroll to 0 plus dy. The float sum is cut down to an Int
        // pixel offset.
        findViewById<ScrollView>(R.id.svContent).smoothScrollTo(0,
                (targetY + event.dy).toInt())
    }
}
