/*
 * Collects the inputs for one project state change (submit, void, activate, stop or archive) and
 * hands them to ProjectOperatePresenter. The operation, project id and approval flag come from the
 * arguments built by newInstance. initView reads those arguments once, sets the title, warning and
 * reason list for the operation, and hosts a FileUploadFragment for attachments. When approval is
 * needed, the user picks a flow in ChooseApprovalDialog, fetchApprovalDetail loads it into
 * selectedApproval and the node list, and the submit button checks that choice and the reason
 * before calling the matching presenter method. Each success callback here closes the dialog, runs
 * operateSuccessBlock and posts a refresh event.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.activity.chooseapproval.ChooseApprovalDialog
import com.sysator.cicada.cooperate.activity.create.ApprovalNodeAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalNodeMemberDialog
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.entity.ApprovalDetail
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import io.reactivex.subscribers.DisposableSubscriber

import org.simple.eventbus.EventBus

/**
 * Implements ProjectOperateContract.View so the presenter can report each outcome through the
 * on...Success methods; the UI is built in initView through requireView lookups, with no cached
 * view references.
 */
class ProjectOperateDialog : PresenterDialogFragment(), ProjectOperateContract.View {

    /**
     * Set only by a successful fetchApprovalDetail. Its id goes with every operation, and when
     * approval is required the submit check tests whether it is present.
     */
    private var selectedApproval: ApprovalDetail? = null
    /**
     * Picker options filled per operation in initView; it stays null for SUBMIT_PRE_PROJECT, so
     * tapping the reason field opens nothing in that case.
     */
    var reasons: ArrayList<String>? = null
    private val approvalNodeAdapter = ApprovalNodeAdapter().apply {
        // Tapping a node opens ApprovalNodeMemberDialog for that node on the parent fragment
        // manager; if that manager is null, the tap does nothing.
        clickBlock = {
            this@ProjectOperateDialog.fragmentManager?.apply {
                ApprovalNodeMemberDialog.newInstance(it).show(this, ApprovalNodeMemberDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Created on first access, so the first subscribePresenter call or a submit tap builds it,
     * with this dialog as the view it reports back to.
     */
    private val operatePresenter by lazy {
        ProjectOperatePresenter(this, ProjectOperateModule())
    }

    /**
     * Subscribes the presenter after the base class has done its own subscription step.
     */
    override fun subscribePresenter() {
        super.subscribePresenter()
        operatePresenter.subscribe()
    }

    /**
     * Unsubscribes the presenter after the base class step, mirroring subscribePresenter.
     */
    override fun unsubscribePresenter() {
        super.unsubscribePresenter()
        operatePresenter.unSubscribe()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_dialog_project_operate
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Returns the description field, the only text input in this dialog, rather than a token
     * object.
     */
    override fun getWindowToken(): EditText? {
        return requireView().findViewById<EditText>(R.id.etApprovalDesc)
    }

    /**
     * Every lookup goes through requireView, so this must run only once the fragment's view
     * exists.
     */
    override fun initView() {
        var closeTextView = requireView().findViewById<IconFontTextView>(R.id.iftClose)
        closeTextView.singleClick {
            dismiss()
        }

        val editText = requireView().findViewById<EditText>(R.id.etApprovalDesc)
        // Rewrites the counter after each edit; typing 12 characters, for example, shows 12/500.
        // The listener only displays the count and does not stop input past 500.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val length = s.toString().length
                    requireView().findViewById<TextView>(R.id.tvLengthLimit).text = "${length}/500"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        requireView().findViewById<TextView>(R.id.tvApprovalKey).apply {
            text = getString(R.string.approval_trail_flag).getKeyString(false)
        }


        // The node list and the file frame are hidden before the per-operation setup below runs.
        requireView().findViewById<RecyclerView>(R.id.rvApprovalNode).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.llApprovalFile).visibility = View.GONE
        // These reads are nullable because arguments may be absent; needApproval is then null, and
        // every later check compares it with true, so null acts as false.
        val projectId = arguments?.getString(PROJECT_ID)

        val projectOperateAccess = arguments?.getSerializable(OPERATE)
        val needApproval = arguments?.getBoolean(NEED_APPROVAL)

        // The upload fragment is added under its class name as tag, so the file-title tap and the
        // submit handler can find it again by that tag. commitAllowingStateLoss lets the commit go
        // through even if state has already been saved.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fcFileUpload,
                FileUploadFragment.newInstance(null, null, projectId, 13/*项目的文件类型*/),
                FileUploadFragment::class.java.simpleName
            ).commitAllowingStateLoss()
        // The is check narrows the Serializable read from the bundle; a missing or different value
        // leaves the layout defaults in place and reasons null.
        if (projectOperateAccess is ProjectOperateAccess) {
            when (projectOperateAccess) {
                // Submitting for approval needs no reason, so the reason group and the warning are
                // hidden and reasons stays null.
                ProjectOperateAccess.SUBMIT_PRE_PROJECT -> {
                    //提交立项
                    requireView().findViewById<TextView>(R.id.tvTitle).text = "项目立项"
                    requireView().findViewById<Group>(R.id.groupReason).visibility = View.GONE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).visibility =
                                View.GONE
                }
                ProjectOperateAccess.INVALID_PROJECT -> {
                    //作废项目
                    requireView().findViewById<TextView>(R.id.tvTitle).text = "作废项目"
                    requireView().findViewById<TextView>(R.id.tvReasonKey).text =
                        "作废原因*".getKeyString(false)
                    requireView().findViewById<Group>(R.id.groupReason).visibility = View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).visibility =
                        View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).text = "作废项目不可撤销，请谨慎选择"
                    reasons = arrayListOf("重复录入", "误操作", "其他")
                }
                ProjectOperateAccess.ACTIVATE_PROJECT -> {
                    //激活项目
                    requireView().findViewById<TextView>(R.id.tvTitle).text = "激活项目"
                    requireView().findViewById<TextView>(R.id.tvReasonKey).text =
                        "激活原因*".getKeyString(false)
                    requireView().findViewById<Group>(R.id.groupReason).visibility = View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).visibility =
                        View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).text = "项目任务将会重启"
                    reasons = arrayListOf("到款", "协调达成一致", "重拟合同","其他")
                }
                ProjectOperateAccess.STOP_PROJECT -> {
                    //中止项目
                    requireView().findViewById<TextView>(R.id.tvTitle).text = "中止项目"
                    requireView().findViewById<TextView>(R.id.tvReasonKey).text =
                        "中止原因*".getKeyString(false)
                    requireView().findViewById<Group>(R.id.groupReason).visibility = View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).visibility =
                        View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).text =
                        "中止后所有任务被冻结，若需要可重新激活项目"
                    reasons =
                        arrayListOf("双方解约", "对方解约", "我方解约", "长时间未有效联系", "未到款", "其他")
                }
                ProjectOperateAccess.ARCHIVED_PROJECT -> {
                    //归档项目
                    requireView().findViewById<TextView>(R.id.tvTitle).text = "归档项目"
                    requireView().findViewById<TextView>(R.id.tvReasonKey).text =
                        "归档原因*".getKeyString(false)
                    requireView().findViewById<Group>(R.id.groupReason).visibility = View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).visibility =
                        View.VISIBLE
                    requireView().findViewById<DrawIconFontTextView>(R.id.diftWarning).text =
                        "项目归档后将自动进入归档项目中，操作不可撤销"
                    reasons = arrayListOf("履行完成", "其他")
                }

                else -> {}
            }
        }
        // Picking index i writes reasons[i] into the value field; the submit check and the reason
        // argument later read the value back from that field.
        requireView().findViewById<TextView>(R.id.tvReasonValue).singleClick {
            reasons?.let { list ->
                BottomActionPopupWindow(requireContext()).apply {
                    setItems(list)
                    setItemCheckedListener {
                        requireView().findViewById<TextView>(R.id.tvReasonValue).text =
                            reasons?.get(it)
                    }
                }.show(requireView())
            }
        }
        // Without approval, the flow selector and the approval file section stay hidden, and the
        // submit check skips the approval requirement.
        if (needApproval == true) {
            requireView().findViewById<Group>(R.id.groupApprovalTrail).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.groupApprovalFile).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.groupApprovalTrail).visibility = View.GONE
            requireView().findViewById<Group>(R.id.groupApprovalFile).visibility = View.GONE
        }
        // Maps the operation to its approval type; for a null or unmatched value, approvalType
        // stays null and the tap returns without opening the chooser.
        requireView().findViewById<TextView>(R.id.tvApprovalValue).singleClick {
            var approvalType: ApprovalType? = null
            when (projectOperateAccess) {
                ProjectOperateAccess.SUBMIT_PRE_PROJECT -> {
                    approvalType = ApprovalType.CREATE_PROJECT
                }
                ProjectOperateAccess.INVALID_PROJECT -> {
                    approvalType = ApprovalType.DEPRECATED_PROJECT
                }
                ProjectOperateAccess.ACTIVATE_PROJECT -> {
                    approvalType = ApprovalType.ACTIVE_PROJECT
                }
                ProjectOperateAccess.STOP_PROJECT -> {
                    approvalType = ApprovalType.STOP_PROJECT
                }
                ProjectOperateAccess.ARCHIVED_PROJECT -> {
                    approvalType = ApprovalType.FILE_PROJECT
                }
            }
            approvalType ?: return@singleClick

            // Passes the current selection's id, which is null before any pick. The chooser
            // returns an item whose id alone is used, so the full detail, nodes included, is
            // loaded by fetchApprovalDetail.
            ChooseApprovalDialog.newInstance(
                approvalType,
                selectedApproval?.id
            ).apply {
                setResultListener {
                    fetchApprovalDetail(it.id)
                }
            }.show(childFragmentManager, ChooseApprovalDialog::class.java.simpleName)
        }
        // activityOrThrowable is cast to Context for the layout manager; the nodes arrive later
        // through approvalNodeAdapter.refresh.
        requireView().findViewById<RecyclerView>(R.id.rvApprovalNode).layoutManager =
            LinearLayoutManager(activityOrThrowable as Context)
        requireView().findViewById<RecyclerView>(R.id.rvApprovalNode).adapter = approvalNodeAdapter
        // While the keyboard is up, a tap only closes it from the description field; the file-type
        // chooser opens only on a tap made while the keyboard is hidden.
        requireView().findViewById<DrawIconFontTextView>(R.id.tvApprovalFileTitle).singleClick {
            if (isKeyBoardShowing) {
                requireView().findViewById<EditText>(R.id.etApprovalDesc)
                    .closeInputMethod()
            } else {
                val fragmentByTag =
                    childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
                (fragmentByTag as? FileUploadFragment)?.showSelectFileUploadTypeDialog(true, false)
            }
        }

        // The checks run in order, approval first and then the reason, and the first failure shows
        // a toast and stops. For example, INVALID_PROJECT with needApproval false and no reason
        // picked stops at the reason check.
        requireView().findViewById<TextView>(R.id.btnSubmit).singleClick {
            if (selectedApproval == null && needApproval == true) {
                ToastUtils.showToast("请先选择审批流程")
                return@singleClick
            }
            if (projectOperateAccess != ProjectOperateAccess.SUBMIT_PRE_PROJECT && requireView().findViewById<TextView>(
                    R.id.tvReasonValue
                ).text.isNullOrBlank()
            ) {
                ToastUtils.showToast("请选择理由")
                return@singleClick
            }

            // Found by the tag used when the upload fragment was added; if no fragment is found,
            // fileIds is null and is passed on as null.
            val fileIds = (childFragmentManager.findFragmentByTag(
                FileUploadFragment::class.java.simpleName
            ) as? FileUploadFragment)?.fileIds

            // Exactly one presenter call is made per operation. Submission sends no reason; the
            // other four send the picked text, or an empty string if the field's text is null.
            if (projectOperateAccess == ProjectOperateAccess.SUBMIT_PRE_PROJECT) {
                operatePresenter.submitProject(
                    projectId,
                    selectedApproval?.id,
                    filse = fileIds,
                    remark = requireView().findViewById<EditText>(R.id.etApprovalDesc).text.toString()
                )
            } else if (projectOperateAccess == ProjectOperateAccess.INVALID_PROJECT) {
                operatePresenter.invalidProject(
                    projectId,
                    approvalId = selectedApproval?.id,
                    filse = fileIds,
                    remark = requireView().findViewById<EditText>(R.id.etApprovalDesc).text.toString(),
                    reason = requireView().findViewById<TextView>(R.id.tvReasonValue).text?.toString()
                        ?: ""
                )
            } else if (projectOperateAccess == ProjectOperateAccess.ACTIVATE_PROJECT) {
                operatePresenter.activeProject(
                    projectId,
                    approvalId = selectedApproval?.id,
                    filse = fileIds,
                    remark = requireView().findViewById<EditText>(R.id.etApprovalDesc).text.toString(),
                    reason = requireView().findViewById<TextView>(R.id.tvReasonValue).text?.toString()
                        ?: ""
                )
            } else if (projectOperateAccess == ProjectOperateAccess.STOP_PROJECT) {
                operatePresenter.stopProject(
                    projectId,
                    approvalId = selectedApproval?.id,
                    filse = fileIds,
                    remark = requireView().findViewById<EditText>(R.id.etApprovalDesc).text.toString(),
                    reason = requireView().findViewById<TextView>(R.id.tvReasonValue).text?.toString()
                        ?: ""
                )
            } else if (projectOperateAccess == ProjectOperateAccess.ARCHIVED_PROJECT) {
                operatePresenter.archiveProject(
                    projectId,
                    approvalId = selectedApproval?.id,
                    filse = fileIds,
                    remark = requireView().findViewById<EditText>(R.id.etApprovalDesc).text.toString(),
                    reason = requireView().findViewById<TextView>(R.id.tvReasonValue).text?.toString()
                        ?: ""
                )
            }
        }

    }

    /**
     * Set by the caller before the dialog is shown; it runs after the dialog is dismissed on any
     * success.
     */
    var operateSuccessBlock: (() -> Unit)? = null
    override fun onSubmitSuccess() {
        dismissAndNotifySuccess()
    }

    /**
     * Dismisses first, then runs the caller's block, then posts an empty string on EventBus with
     * the tag refreshApprove for subscribers of that tag.
     */
    private fun dismissAndNotifySuccess() {
        dismissAllowingStateLoss()
        operateSuccessBlock?.invoke()
        EventBus.getDefault().post("", "refreshApprove")
    }

    override fun onInvalidSuccess() {
        dismissAndNotifySuccess()
    }

    override fun onStopSuccess() {
        dismissAndNotifySuccess()
    }

    override fun onActiveSuccess() {
        dismissAndNotifySuccess()
    }

    override fun onArchiveSuccess() {
        dismissAndNotifySuccess()
    }

    /**
     * Called from the chooser's result listener. Loads the approval by id through the cooperate
     * project service and shows the loading view from start until completion or error.
     */
    fun fetchApprovalDetail(id: String?) {
        NetRequestFactory.createCooperateProjectService()
            .loadApprovalDetail(hashMapOf<String, Any?>("id" to id))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<ApprovalDetail>() {
                override fun onStart() {
                    super.onStart()
                    showLoadingView(true)
                }

                override fun onComplete() {
                    showLoadingView(false)
                }

                override fun onNext(t: ApprovalDetail?) {
                    // The response can arrive after the view is gone, when requireView would
                    // throw, so the result is dropped instead.
                    if (view == null) return
                    requireView().findViewById<TextView>(R.id.tvApprovalValue).text = t?.name
                    selectedApproval = t
                    // A detail without nodeInfo empties the list rather than keeping the previous
                    // flow's nodes.
                    if (t?.nodeInfo == null) {
                        approvalNodeAdapter.clear()
                    } else {
                        approvalNodeAdapter.refresh(t.nodeInfo, null)
                    }
                    // The approval info is marked valid only when the host activity is
                    // CreateFinanceActivity; other hosts are not told.
                    if (activity is CreateFinanceActivity) {
                        (activity as CreateFinanceActivity).updateApprovalInfoValid(true)
                    }
                }

                // On failure the node list is cleared, while selectedApproval and the approval
                // label keep their earlier values.
                override fun onError(t: Throwable) {
                    showLoadingView(false)
                    showError(t)
                    approvalNodeAdapter.clear()
                }
            })
    }


    /**
     * Bundle keys written by newInstance; initView reads the project id, operation and approval
     * flag back with them.
     */
    companion object {
        private const val PROJECT_ID = "project_id"
        private const val PROJECT_SCOPE = "project_scope"
        private const val NEED_APPROVAL = "need_approval"
        private const val OPERATE = "operate"
        fun newInstance(
            projectId: String,
            projectScope: String,
            operate: ProjectOperateAccess,
            needApproval: Boolean
        ): ProjectOperateDialog {
            val args = Bundle()
            args.putString(PROJECT_ID, projectId)
            args.putString(PROJECT_SCOPE, projectScope)
            // The operation goes in as Serializable, which is why initView checks its type after
            // reading it back.
            args.putSerializable(OPERATE, operate)
            args.putBoolean(NEED_APPROVAL, needApproval)
            val fragment = ProjectOperateDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
