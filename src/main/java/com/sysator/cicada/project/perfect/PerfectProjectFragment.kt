/*
 * Backs the screen that completes a project application before it is submitted. The project bean
 * comes from the fragment arguments and is adjusted once when first read. The copy list and filing
 * list start with the signed-in user, and the handler list starts empty. The rows are built by a
 * grouped adapter wrapped in a StatusWrapper, which shows a blank view until the presenter reports
 * back. Picker screens return through onActivityResult, which swaps one group's data and redraws
 * only that group or header.
 */
package com.sysator.cicada.project.perfect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Space

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class PerfectProjectFragment : PresenterFragment<PerfectProjectContract.Presenter>(),
    PerfectProjectContract.View {

    companion object {
        private const val PROJECT_SCOPE = "projectScope"
        private const val EXTRA_PROJECT = "project"

        //申请处理人、申请抄送人、申请备案人、流程处理人、项目描述
        private const val REQUEST_SOURCE_LAWYER = 1
        /**
         * Request codes 1 to 4 match the adapter group that onActivityResult rebuilds for each
         * result, while REQUEST_DESCRIPTION redraws header 0 instead.
         */
        private const val REQUEST_SPONSOR = 2
        private const val REQUEST_MEMBER = 3
        private const val REQUEST_APPROVAL_PROCESS = 4
        private const val REQUEST_DESCRIPTION = 5

        /**
         * The scope string is later passed to Integer.parseInt in createPresenter, so it must be
         * null (giving scope 1) or a decimal number; any other text throws.
         */
        fun newInstance(projectInfo: ProjectCreateTempBean, projectScope: String?) =
            PerfectProjectFragment().apply {
                arguments = Bundle().apply {
                    putString(PROJECT_SCOPE, projectScope)
                    putParcelable(EXTRA_PROJECT, projectInfo)
                }
            }
    }

    /**
     * Resolved once, on first access. With no arguments it is an empty bean. With a parcelled
     * bean, that bean is changed in place: visibleRange is forced to "2", priority to "0", and
     * every "." in the start and end times becomes "-". With arguments but no bean, it falls back
     * to an empty bean.
     */
    internal val projectInfo: ProjectCreateTempBean by lazy {
        val bundle = arguments
        var info: ProjectCreateTempBean? =
            ProjectCreateTempBean()
        if (null != bundle) {
            info = bundle.getParcelable<ProjectCreateTempBean>(EXTRA_PROJECT)
            if (null != info) {
                info.visibleRange = "2"
                info.priority = "0"

                //替换时间格式
                info.startTime = info.startTime?.replace(".", "-")
                info.endTime = info.endTime?.replace(".", "-")
            } else {
                info = ProjectCreateTempBean()
            }
        }

        // Cannot be null here, because every branch above leaves a bean in info.
        info!!
    }

    /**
     * Set elsewhere when validation fails; ProjectNameClickListener clears projectNameError once
     * the user taps the name field again.
     */
    internal var projectNameError = false
    internal var approvalProcessError = false
    /**
     * onActivityResult replaces these lists with new objects instead of refilling them, so a
     * reference taken earlier keeps the old list.
     */
    internal var sourceLawyers: ArrayList<MemberBean>
    internal var sponsor: ArrayList<MemberBean>
    internal var member: ArrayList<MemberBean>
    internal var approvalProcessBean: ApprovalProcessBean

    /**
     * Built on first use by ProjectAdapterInitializer with this fragment; that first use happens
     * when initView creates statusWrapper.
     */
    private val adapter: GroupedRecyclerViewAdapter by lazy(ProjectAdapterInitializer(this))

    /**
     * Runs at construction, before the arguments are read, so the user details come from
     * SessionProvider as they are at that moment.
     */
    init {
        //处理人返回信息
        sourceLawyers = ArrayList()

        //申请抄送人返回信息(子集)
        var userBean: MemberBean = MemberBean()
        userBean.id = SessionProvider.get().userId
        userBean.username = SessionProvider.get().userName
        userBean.avatar = SessionProvider.get().avatar
        userBean.colorFlag = SessionProvider.get().colorFlag
        sponsor = ArrayList()
        sponsor.add(userBean)

        //申请备案人返回信息
        userBean = MemberBean()
        userBean.id = SessionProvider.get().userId
        userBean.username = SessionProvider.get().userName
        userBean.avatar = SessionProvider.get().avatar
        userBean.colorFlag = SessionProvider.get().colorFlag
        member = ArrayList()
        member.add(userBean)

        approvalProcessBean = ApprovalProcessBean()
    }

    override fun getLayoutId(): Int = R.layout.fragment_perfect_project

    override fun initView() {
        // Uses view!! and activity!!, so this must run only after the fragment's view exists and
        // it is attached.
        val iftActionLeft = view!!.findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow))
        iftActionLeft.setOnClickListener { activity!!.onBackPressed() }

        val iftTitle = view!!.findViewById<IconFontTextView>(R.id.iftTitle)
        iftTitle.text = "完善项目信息"

        val iftActionRight = view!!.findViewById<IconFontTextView>(R.id.iftActionRight)
        iftActionRight.visibility = View.GONE

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Five columns; GridDecoration below is given the same span size so its spacing lines up
        // with the grid.
        recyclerView.layoutManager = GridLayoutManager(activity!!, 5)
        recyclerView.addItemDecoration(StartAndEndDecoration().apply {
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        })
        recyclerView.addItemDecoration(GridDecoration().apply {
            setSpanSize(5)
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
            setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        })
        // Touching statusWrapper here builds both it and the adapter, so it needs the view to be
        // ready.
        recyclerView.adapter = statusWrapper
    }

    override fun createPresenter(): PerfectProjectContract.Presenter = PerfectProjectPresenter(
        this, PerfectProjectModule(),
        arguments?.getString(PROJECT_SCOPE)?.run { Integer.parseInt(this) } ?: 1
    )

    //==================================回调==================================================

    override fun showUseApproval(useApproval: Boolean) {
        // Redraws every row, then asks the wrapper to switch to status -5 (the network error view)
        // only when UseApprovalCondition allows it.
        adapter.notifyDataSetChanged()
        statusWrapper.setCurrentStatusIf(-5, UseApprovalCondition)
    }

    override fun showApprovalCreated(id: String) {
        // A non-empty id returns RESULT_OK with the id and name to the caller. An empty id shows a
        // different toast and sets no result. In both cases the activity finishes.
        if (id.isNotEmpty()) {
            ToastUtils.showToast("项目申请成功", true)
            val data = Intent().putExtra("projectId", id)
                .putExtra("projectName", projectInfo.projectName)
            activity!!.setResult(Activity.RESULT_OK, data)
        } else ToastUtils.showToast("立项申请已提交", true)
        activity!!.finishAfterTransition()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers or results without data change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                //申请处理人
                REQUEST_SOURCE_LAWYER -> {
                    // The old list is cleared and its rows removed before the field points at the
                    // returned list, then rows are inserted for the new one. The !! throws if the
                    // "users" extra is missing.
                    sourceLawyers.clear()
                    adapter.removeChildren(1)
                    sourceLawyers = data.getParcelableArrayListExtra<MemberBean>("users")!!
                    adapter.insertChildren(1)
                }
                //申请抄送人
                REQUEST_SPONSOR -> {
                    sponsor.clear()
                    adapter.removeChildren(2)
                    sponsor = data.getParcelableArrayListExtra<MemberBean>("users")!!
                    adapter.insertChildren(2)
                }
                //申请备案人
                REQUEST_MEMBER -> {
                    member.clear()
                    adapter.removeChildren(3)
                    member = data.getParcelableArrayListExtra<MemberBean>("users")!!
                    adapter.insertChildren(3)
                }
                //项目描述
                REQUEST_DESCRIPTION -> {
                    // The description appears in header 0, so only that header is redrawn.
                    projectInfo.description = data.getStringExtra("description")!!
                    adapter.changeHeader(0)
                }
                //流程处理人
                REQUEST_APPROVAL_PROCESS -> {
                    // The process bean feeds both group 4's children and its header, so the rows
                    // are rebuilt and the header is redrawn.
                    approvalProcessBean.members.clear()
                    adapter.removeChildren(4)
                    approvalProcessBean = data.getParcelableExtra<ApprovalProcessBean>("process")!!
                    adapter.insertChildren(4)
                    adapter.changeHeader(4)
                }
            }
        }
    }

    /**
     * 管理列表状态
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        // Registers status -5 as the global network error view and -3 as an empty Space, with the
        // adapter as the normal content.
        StatusWrapper<CacheViewHolder>().apply {
            this.client = adapter
            //全局报错
            addStatusView(
                -5,
                GlobeStatusViewHolder.globalNetworkError(view!!.findViewById<RecyclerView>(
                    R.id.recyclerView
                ))
            )
            //空白
            addStatusView(-3, CacheViewHolder(Space(activity!!)))
            // Starts blank, so no form rows appear until the status is changed.
            setCurrentStatus(-3)
        }
    }
}
