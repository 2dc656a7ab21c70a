/*
 * Lets the user choose an approval process on a create screen, loads that process's detail from
 * the network, lists its nodes and, for some approval types, hosts a child FileUploadFragment for
 * attachments. Choosing an approval through ChooseApprovalDialog, or calling setupApprovalInfo
 * from the host, leads to fetchApprovalDetail. A successful load stores the result in `approval`
 * and fills the node adapter. Before submitting, the host reads approvalProcessId and
 * approvalFileId and calls checkApprovalValid. File actions find the upload child by its
 * class-name tag, so they do nothing for types where that child is never added.
 */
package com.sysator.cicada.cooperate.activity.create

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.bean.CreateErrorScrollEvent
import com.sysator.cicada.bean.CreateErrorType
import com.sysator.cicada.cooperate.activity.chooseapproval.ChooseApprovalDialog
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.entity.ApprovalDetail
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber

class ProjectApprovalFragment : NoSpecificPresenterFragment() {

    companion object {
        const val APPROVAL_TYPE = "approval_type"
        /**
         * The type is stored as a Serializable argument; approvalType reads it lazily and casts it
         * to a non-null type, so a fragment built without this factory fails on first access.
         */
        fun newInstance(type: ApprovalType): ProjectApprovalFragment {
            val args = Bundle()
            args.putSerializable(APPROVAL_TYPE, type)
            val fragment = ProjectApprovalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until a detail load succeeds and is reset to null when a load fails;
     * checkApprovalValid and approvalProcessId both depend on it.
     */
    internal var approval: ApprovalDetail? = null
    /**
     * Holds pending detail requests so onDestroyView can dispose them, because their callbacks
     * call requireView.
     */
    private val approvalDisposables = CompositeDisposable()
    private val coopProjectService = NetRequestFactory.createCooperateProjectService()
    /**
     * A node click opens the member dialog for that node, but only while the fragment is attached
     * and fragmentManager is non-null.
     */
    private val approvalNodeAdapter = ApprovalNodeAdapter().apply {
        clickBlock = {
            fragmentManager?.run {
                ApprovalNodeMemberDialog.newInstance(it)
                    .show(this, ApprovalNodeMemberDialog::class.java.simpleName)
            }
        }
    }
    internal val approvalType by lazy {
        arguments?.getSerializable(APPROVAL_TYPE) as ApprovalType
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cooperate_project_approval
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvApprovalName).singleClick {
            val dialog = ChooseApprovalDialog.newInstance(approvalType, approval?.id)
            dialog.setResultListener {
                fetchApprovalDetail(it.id)
            }
            fragmentManager?.run {
                dialog.show(this, ChooseApprovalDialog::class.java.simpleName)
                // Restores the false variant of the trail title, undoing the marked form that
                // checkApprovalValid sets when no approval was chosen.
                requireView().findViewById<TextView>(R.id.tvApprovalTrailTitle)
                    .text = getString(R.string.approval_trail_flag).getKeyString(false)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvApprovalNode)
            .layoutManager = LinearLayoutManager(getActivityOrThrowable())
        requireView().findViewById<RecyclerView>(R.id.rvApprovalNode)
            .adapter = approvalNodeAdapter
        requireView().findViewById<LinearLayoutCompat>(R.id.llApprovalFile).singleClick {
            showSelectChooseFileDialog()
        }
        requireView().findViewById<TextView>(R.id.tvApprovalTrailTitle)
            .text = getString(R.string.approval_trail_flag).getKeyString(false)
        //file
        if (approvalType == ApprovalType.CONTRACT || approvalType == ApprovalType.STAMP || approvalType == ApprovalType.INVOICE
            || approvalType == ApprovalType.INCOME || approvalType == ApprovalType.PAY
        ) {
            // Contract, stamp, invoice, income and pay approvals get no attachment section and no
            // upload child, so getApprovalFileId returns an empty list for them.
            requireView().findViewById<LinearLayoutCompat>(R.id.llApprovalFile).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flFileContainer).visibility = View.GONE
            requireView().findViewById<View>(R.id.divider).visibility = View.GONE
        } else {
            // The child is tagged with its class simple name, and every later lookup in this class
            // uses that tag, so the tag and the lookups must change together. The else branch is
            // reached only by the project types, so the upload type passed here is 13.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.flFileContainer,
                    FileUploadFragment.newInstance(
                        null,
                        uploadType = mapApprovalTypeToUploadType(approvalType)
                    ),
                    FileUploadFragment::class.java.simpleName
                )
                .commitAllowingStateLoss()
        }
        //hint
        if (approvalType == ApprovalType.CREATE_PROJECT && activity is CreateProjectActivity) {
            // The hint shows only for project creation hosted by CreateProjectActivity; the same
            // type in another host hides it.
            requireView().findViewById<TextView>(R.id.hintApproval).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.hintApproval).visibility = View.GONE
        }
    }

    /**
     * The when has no else branch, so adding an ApprovalType constant will not compile until it is
     * mapped here.
     */
    private fun mapApprovalTypeToUploadType(approvalType: ApprovalType): Int {
        return when (approvalType) {
            ApprovalType.CREATE_PROJECT,
            ApprovalType.FILE_PROJECT,
            ApprovalType.ACTIVE_PROJECT,
            ApprovalType.DEPRECATED_PROJECT,
            ApprovalType.STOP_PROJECT -> {
                13
            }
            ApprovalType.CONTRACT -> {
                31
            }
            ApprovalType.STAMP -> {
                32
            }
            ApprovalType.INVOICE -> {
                33
            }
            ApprovalType.INCOME -> {
                34
            }
            ApprovalType.PAY -> {
                35
            }
        }
    }

    /**
     * Item 0 asks the upload child to take a picture and item 1 asks it to pick a file; with no
     * child under the tag, either choice does nothing.
     */
    private fun showSelectChooseFileDialog() {
        BottomActionPopupWindow(getActivityOrThrowable()).apply {
            setItems(arrayListOf("拍照上传", "上传附件"))
            setItemCheckedListener {
                if (it == 0) {
                    val fragment = childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
                    if (fragment is FileUploadFragment) {
                        fragment.takePicture()
                    }
                } else if(it == 1) {
                    val fragment = childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
                    if (fragment is FileUploadFragment) {
                        fragment.goSelectFile()
                    }
                }
            }
            show(getActivityOrThrowable().window.decorView)
        }
    }

    /**
     * A null or empty id only clears the node list, leaving `approval` and the shown name as they
     * were. Otherwise the response passes RetryFilterFun, HttpBodyFun, ApiRequestWrapFun and
     * SchedulersTransformer before reaching the subscriber.
     */
    internal fun fetchApprovalDetail(id: String?) {
        if (id.isNullOrEmpty()) {
            approvalNodeAdapter.clear()
            return
        }
        approvalDisposables.add(coopProjectService.loadApprovalDetail(hashMapOf<String, Any>("id" to id))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribeWith(object : DisposableSubscriber<ApprovalDetail>() {
                // A null detail clears the name, `approval` and the node list, yet a
                // CreateFinanceActivity host is still told the approval is valid on every
                // emission.
                override fun onNext(t: ApprovalDetail?) {
                    requireView().findViewById<TextView>(R.id.tvApprovalName).text = t?.name
                    this@ProjectApprovalFragment.approval = t
                    if (t?.nodeInfo == null) {
                        approvalNodeAdapter.clear()
                    } else {
                        approvalNodeAdapter.refresh(t.nodeInfo, null)
                    }
                    val activity = this@ProjectApprovalFragment.activity
                    if (activity is CreateFinanceActivity) {
                        activity.updateApprovalInfoValid(true)
                    }
                }

                override fun onComplete() {}
                // On failure the node list, the shown name and `approval` are cleared; a finance
                // host is told only when a loaded approval is dropped.
                override fun onError(t: Throwable?) {
                    approvalNodeAdapter.clear()
                    val hadApproval = this@ProjectApprovalFragment.approval != null
                    this@ProjectApprovalFragment.approval = null
                    requireView().findViewById<TextView>(R.id.tvApprovalName).text = null
                    val activity = this@ProjectApprovalFragment.activity
                    if (hadApproval && activity is CreateFinanceActivity) {
                        activity.updateApprovalInfoValid(false)
                    }
                }
            }))
    }

    /**
     * Clearing before super disposes pending requests while the view still exists, so no callback
     * runs requireView after the view is destroyed.
     */
    override fun onDestroyView() {
        approvalDisposables.clear()
        super.onDestroyView()
    }

    /**
     * With no approval chosen, this marks the trail title, shows a toast and posts an event
     * carrying the y position of the approval info title. For example, a title at y = 840 sends
     * 840 with APPROVAL_INFO so a listener can scroll there. It then returns false.
     */
    fun checkApprovalValid(): Boolean {
        if (approval == null) {
            requireView().findViewById<TextView>(R.id.tvApprovalTrailTitle)
                .text = getString(R.string.approval_trail_flag).getKeyString(true)
            ToastUtils.showToast("请选择审批流程")
            CicadaEventBus.send(
                CreateErrorScrollEvent(
                    requireView().findViewById<TextView>(R.id.tvApprovalInfoTitle).y,
                    CreateErrorType.APPROVAL_INFO
                )
            )
            return false
        }
        return true
    }

    /**
     * The JvmName keeps the property getter from clashing with the explicit getApprovalProcessId
     * function, which has the same JVM signature.
     */
    val approvalProcessId: String? @JvmName("approvalProcessIdProp") get() = getApprovalProcessId()
    fun getApprovalProcessId(): String? {
        return approval?.id
    }

    val approvalFileId: ArrayList<String> @JvmName("approvalFileIdProp") get() = getApprovalFileId()
    /**
     * Builds a new list on each call, copied from the upload child's fileIds; it is empty when no
     * child is registered under the tag.
     */
    fun getApprovalFileId(): ArrayList<String> {
        val fileIds = arrayListOf<String>()
        val fragment = childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
        if (fragment is FileUploadFragment) {
            for (fileId in fragment.fileIds) {
                fileIds.add(fileId)
            }
        }
        return fileIds
    }

    override fun subscribePresenter() {

    }

    override fun unsubscribePresenter() {

    }

    /**
     * Prefills the chosen approval from an id; a null or empty id only clears the node list.
     */
    fun setupApprovalInfo(approveProcessId: String?) {
        fetchApprovalDetail(approveProcessId)
    }

    /**
     * The upload child is added with an asynchronous commit, so a call made before that
     * transaction runs finds no child and the id is dropped.
     */
    fun setupProjectId(projectId: String) {
        val fragment = childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
        if (fragment is FileUploadFragment) {
            fragment.setupProjectId(projectId)
        }
    }

}
