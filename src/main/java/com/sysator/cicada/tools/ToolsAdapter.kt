/*
 * Shows a grouped grid of tool entries, one header per group and no footers, and turns each tap
 * into navigation to a matching screen. Data comes from the items list: getGroupCount and
 * getChildrenCount size the groups from it, onBindHeaderViewHolder titles each group by its index,
 * and onBindChildViewHolder draws a cell and attaches a click handler that dispatches on the
 * item's name. Several branches first ask PermissionHelper for storage or camera permissions and
 * act only in its onSuccess callback, and many also report a fixed code through
 * presenter.requestUploadPageStatistics. The SessionProvider cooperate flag chooses between two
 * sets of screens for the finance and approval entries.
 */
package com.sysator.cicada.tools

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.cooperate.activity.approval2.list.ApprovalListActivityV2
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.task.center.TaskCenterActivity
import com.sysator.cicada.time.list.work.TimeListActivity
import com.sysator.cicada.tools.approval.list.ApprovalListActivity
import com.sysator.cicada.tools.calculator.CalculatorHomeActivity
import com.sysator.cicada.tools.contact.upload.WebAct
import com.sysator.cicada.tools.customer.CustomerManageActivity
import com.sysator.cicada.tools.finance.invoice.create.InvoiceEditActivity
import com.sysator.cicada.tools.finance.pay.create.PayEditActivity
import com.sysator.cicada.tools.finance.receipt.create.ReceiptEditActivity
import com.sysator.cicada.tools.finance.stamp.create.StampEditActivity
import com.sysator.cicada.tools.financemanage.FinanceManageActivity
import com.sysator.cicada.tools.lawfirmnotice.list.LawFirmNoticeListActivity
import com.sysator.cicada.tools.log.LogActivity
import com.sysator.cicada.tools.officestatistics.OfficeStatisticsActivity
import com.sysator.cicada.tools.operateguide.OperateGuideActivity
import com.sysator.cicada.tools.transport_resource.introduce_service.CaseIntroduceServiceActivity
import com.sysator.cicada.tools.yuandianbigdata.RetrievalHomeActivity
import com.sysator.cicada.utils.PermissionHelper
import kotlinx.android.synthetic.main.header_tools.*
import kotlinx.android.synthetic.main.tool_item.*

class ToolsAdapter(context: Context, val lisenter: ClickLisenter,
                   val sharedPreferences: SharedPreferences,
                   var presenter: ToolsContract.Presenter)
    : GroupedRecyclerViewAdapter(context) {

    // Outer list is the groups and each inner list holds that group's cells, in display order. The
    // adapter only reads it, so whoever replaces or edits it must refresh the adapter.
    var items: ArrayList<ArrayList<ToolItem>> = arrayListOf()

    override fun getGroupCount(): Int = items.size

    override fun hasHeader(groupPosition: Int): Boolean = true

    override fun hasFooter(groupPosition: Int): Boolean = false

    // Indexes items directly, so a groupPosition outside 0 until items.size throws
    // IndexOutOfBoundsException.
    override fun getChildrenCount(groupPosition: Int): Int = items[groupPosition].size

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    // Every group uses the same header layout, and getChildViewType likewise gives one layout to
    // every cell, so all cells bind through the same view ids.
    override fun getHeaderViewType(groupPosition: Int): Int {
        return R.layout.header_tools
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.tool_item
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val tvTitle = holder.tvTitle
        // The title is chosen only by index: group 0 gets the first label and every other group
        // gets the second, whatever items holds.
        tvTitle.text = if (0 == groupPosition) "便捷工具" else "所内助手"
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // Treats the cells as rows of four: integer division gives the row, so only cells 0 to 3
        // show the top divider. For example, childPosition 5 gives 5 / 4 = 1, which hides it.
        if (childPosition / 4 == 0) {
            holder.view_top.visibility = View.VISIBLE
        } else {
            holder.view_top.visibility = View.GONE
        }
        // The remainder gives the column, so only the first cell of each row shows the start
        // divider. childPosition 4 gives 4 % 4 = 0, so it is shown, while 5 gives 1, so it is
        // hidden.
        if (childPosition % 4 == 0) {
            holder.view_start.visibility = View.VISIBLE
        } else {
            holder.view_start.visibility = View.GONE
        }
        val item = items[groupPosition][childPosition]
        val iftImage = holder.iftImage
        // The text is cleared first so that only the icon set on the next line is drawn. Its color
        // comes from the item's color resource, resolved against mContext.
        iftImage.setText("")
        iftImage.setIcon(0, 18,item.imageRes)
        iftImage.setTextColor(ContextCompat.getColor(mContext, item.colorRes))
        val tvText = holder.tvText
        tvText.text = item.name
        val tvTimeNew = holder.tvTimeNew
        // The badge follows item.isNew on every bind, so a recycled holder cannot keep a badge
        // from an earlier item.
        tvTimeNew.visibility = if (item.isNew) View.VISIBLE else View.GONE

        holder.itemView.apply {
            // Replaces the cell background with a drawable that ShadowDrawableHelper builds from
            // whatever background the view has at that moment.
            background = ShadowDrawableHelper.allNoRadiusByNoEdgesDrawable(mContext, background)
            singleClick {
                // The tap is matched against the item's display name, so these labels must equal
                // ToolItem.name exactly. A name with no branch here does nothing when tapped.
                when (item.name) {
                    "计算器" -> {
                        // The cast throws ClassCastException if mContext is not a BaseActivity.
                        // Only onSuccess is overridden, so if permission is refused the screen is
                        // not opened and nothing is reported.
                        PermissionHelper.request(mContext as BaseActivity,
                            object : PermissionHelper.PermissionCallback {
                                override fun onSuccess() {
                                    CalculatorHomeActivity.open(mContext)
                                    presenter.requestUploadPageStatistics(19)
                                }
                            },
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }

                    "文字识别" -> {
                        // Needs camera as well as both storage permissions. On success, the choice
                        // of what to do next is left to the listener's action sheet and not to
                        // this adapter.
                        PermissionHelper.request(mContext as BaseActivity,
                            object : PermissionHelper.PermissionCallback {
                                override fun onSuccess() {
                                    lisenter.showActionSheet()
                                    presenter.requestUploadPageStatistics(20)
                                }
                            },
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }

                    "操作手册" -> {
                        mContext.startActivity(OperateGuideActivity.createIntent(mContext))
                    }

                    "法蝉名片" -> {
                        // Builds the page address with the current access token after removing its
                        // "Bearer " prefix, so TokenProvider must already hold a token when this
                        // runs.
                        mContext.startActivity(WebAct.open(
                            mContext,
                            "法蝉名片",
                            "https://profile.example/?access_token=${TokenProvider.get().accessToken.replace("Bearer ","")}"))
                    }

                    "大数据" -> {
                        RetrievalHomeActivity.open(mContext)
                        presenter.requestUploadPageStatistics(4)
                    }

                    "计时列表" -> {
                        mContext.startActivity(TimeListActivity.newIntent(mContext))
                    }

                    "客户管理" -> {
                        mContext.startActivity(CustomerManageActivity.open(mContext))
                        presenter.requestUploadPageStatistics(7)
                    }

                    "项目任务" -> {
                        mContext.startActivity(TaskCenterActivity.newIntent(mContext))
                    }

                    "日志" -> {
                        mContext.startActivity(LogActivity.open(mContext, "我的日志", "", true))
                        presenter.requestUploadPageStatistics(9)
                    }

                    "发票申请" -> {
                        // In the cooperate version this opens the shared finance screen with the
                        // INVOICE type, and only if mContext is a BaseActivity; otherwise it does
                        // nothing. The other version needs storage permission and opens the
                        // invoice editor.
                        if(SessionProvider.get().isCooperateVersion){
                            val intent = CreateFinanceActivity.buildIntent(mContext, ProjectFinanceFragment.FinanceType.INVOICE, true, false,"", null)
                            if (mContext is BaseActivity){
                                (mContext as BaseActivity).startActivityWithTransition(intent)
                            }
                        } else {
                            PermissionHelper.request(mContext as BaseActivity,
                                object : PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        InvoiceEditActivity.open(mContext)
                                        presenter.requestUploadPageStatistics(13)
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    }

                    "支出登记" -> {
                        // Same pattern as the invoice entry, but with the PAY type or the pay
                        // editor. It reports the same statistics code 13.
                        if(SessionProvider.get().isCooperateVersion){
                            val intent = CreateFinanceActivity.buildIntent(mContext, ProjectFinanceFragment.FinanceType.PAY, true, false,"", null)
                            if (mContext is BaseActivity){
                                (mContext as BaseActivity).startActivityWithTransition(intent)
                            }
                        } else {
                            PermissionHelper.request(mContext as BaseActivity,
                                object : PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        PayEditActivity.open(mContext)
                                        presenter.requestUploadPageStatistics(13)
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    }

                    "收款登记" -> {
                        // Same pattern, with the INCOME type or the receipt editor.
                        if(SessionProvider.get().isCooperateVersion){
                            val intent = CreateFinanceActivity.buildIntent(mContext, ProjectFinanceFragment.FinanceType.INCOME, true, false,"", null)
                            if (mContext is BaseActivity){
                                (mContext as BaseActivity).startActivityWithTransition(intent)
                            }
                        } else {
                            PermissionHelper.request(mContext as BaseActivity,
                                object : PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        ReceiptEditActivity.open(mContext)
                                        presenter.requestUploadPageStatistics(13)
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    }

                    "用章申请" -> {
                        // Same pattern, with the STAMP type or the stamp editor.
                        if(SessionProvider.get().isCooperateVersion){
                            val intent = CreateFinanceActivity.buildIntent(mContext, ProjectFinanceFragment.FinanceType.STAMP, true, false,"", null)
                            if (mContext is BaseActivity){
                                (mContext as BaseActivity).startActivityWithTransition(intent)
                            }
                        } else {
                            PermissionHelper.request(mContext as BaseActivity,
                                object : PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        StampEditActivity.open(mContext)
                                        presenter.requestUploadPageStatistics(13)
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        }
                    }

                    "用章管理" -> {
                        // Opens the same screen as the "财务管理" entry below; only the boolean
                        // argument differs, true here and false there.
                        mContext.startActivity(FinanceManageActivity.newIntent(mContext,true))
                    }

                    "审批" -> {
                        // Picks the approval list for the session's version. The statistics call
                        // after the if/else runs in both cases, and no permission is requested.
                        if(SessionProvider.get().isCooperateVersion) {
                            ApprovalListActivityV2.open(mContext)
                        }else {
                            ApprovalListActivity.open(mContext)
                        }
                        presenter.requestUploadPageStatistics(13)
                    }

                    "律所概览" -> {
                        mContext.startActivity(OfficeStatisticsActivity.buildIntent(mContext))
                    }

                    "律所公告" -> {
                        mContext.startActivity(LawFirmNoticeListActivity.newInstance(mContext))
                    }

                    "财务管理" -> {
                        mContext.startActivity(FinanceManageActivity.newIntent(mContext,false))
                    }

                    "案件合作" -> {
                        // Stores false under the key "案源转介" and hides this cell's badge at once.
                        // item.isNew is not changed here, so after a rebind the badge shows
                        // whatever the items list says.
                        sharedPreferences.edit().putBoolean("案源转介", false).apply()
                        tvTimeNew.visibility = View.GONE
                        mContext.startActivity(CaseIntroduceServiceActivity.newIntent(mContext))
                        presenter.requestUploadPageStatistics(11)
                    }
                }
            }
        }
    }

    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {

    }

    // Implemented by the owner of the adapter. showActionSheet is called only after the camera and
    // storage permissions for the text-recognition entry are granted.
    interface ClickLisenter {
        fun showActionSheet()
    }
}
