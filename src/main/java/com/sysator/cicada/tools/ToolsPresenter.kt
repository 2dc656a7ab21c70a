/*
 * Decides which tools the screen offers. It checks permissions through PermissionProvider and
 * organisation membership through SessionProvider, then pushes two groups to the view on every
 * subscribe. It also forwards statistics uploads to the module and discards the Boolean result.
 */
package com.sysator.cicada.tools

import android.content.SharedPreferences
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.base.provider.SessionProvider

class ToolsPresenter(view: ToolsContract.View, module: ToolsContract.Module, private val sharedPreferences: SharedPreferences) :
        BasePresenterImpl<ToolsContract.View, ToolsContract.Module>(view, module), ToolsContract.Presenter {

    /**
     * Each call rebuilds the lists from scratch, so repeated calls from onHiddenChanged never
     * accumulate entries.
     */
    override fun subscribe() { getItems() }

    /**
     * True if any one of the four finance permissions is held; the || chain stops at the first
     * match.
     */
    private fun hasFinanceRight() = PermissionProvider.get().hasPermission("FD_AGREEMENT")
            || PermissionProvider.get().hasPermission("FD_TICKETING")
            || PermissionProvider.get().hasPermission("FD_RECEICABLES")
            || PermissionProvider.get().hasPermission("FD_EXPEND")

    /**
     * Produces a header group of 6 to 8 entries and a list group of 9 to 11; the count depends on
     * the three conditional entries per group.
     */
    private fun getItems() {
        val hasOrg = SessionProvider.get().hasOrg

        val headerItem = arrayListOf<ToolItem>()
        val listItem = arrayListOf<ToolItem>()
        val items = arrayListOf<ArrayList<ToolItem>>()

        // The customer entry appears only if any one of the three customer permissions is held.
        if (PermissionProvider.get().hasPermission("ORG_CUSTOMER") || PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") || PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER"))
            headerItem.add(ToolItem("客户管理", R.string.icon_customer_manager, false, R.color.colorAccent))


        headerItem.add(ToolItem("大数据", R.string.icon_tool_legal, false, R.color.colorRight))
        headerItem.add(ToolItem("计算器", R.string.icon_tool_calculator, false, R.color.colorError))
        headerItem.add(ToolItem("文字识别", R.string.icon_tool_ocr, false, R.color.colorAccent))

        // This entry is added only when the session has an organisation.
        if (hasOrg) headerItem.add(ToolItem("日志", R.string.icon_tool_diary, false, R.color.colorRight))
        headerItem.add(ToolItem("计时列表", R.string.icon_time, false, R.color.colorAccent))

        headerItem.add(ToolItem("项目任务", R.string.icon_tool_task_center, false, R.color.colorAccent))

        headerItem.add(ToolItem("法蝉名片", R.string.icon_business_card, false, R.color.colorAccent))


        // The header group must be added first, because the view treats index 0 as the header
        // group.
        items.add(headerItem)

        listItem.add(ToolItem("审批", R.string.icon_tool_approval, false, R.color.colorAccent))
        // The finance entry appears only when hasFinanceRight finds at least one finance
        // permission.
        if (hasFinanceRight())
            listItem.add(ToolItem("财务管理", R.string.icon_tool_finance_manage, false, R.color.colorAccent))

        if (PermissionProvider.get().hasPermission("FD_SEAL")) listItem.add(ToolItem("用章管理", R.string.icon_tool_stamp_manage, false, R.color.colorAccent))
        listItem.add(ToolItem("用章申请", R.string.icon_tool_stamp, false, R.color.colorError))
        listItem.add(ToolItem("收款登记", R.string.icon_tool_receivables, false, R.color.colorAccent))
        listItem.add(ToolItem("发票申请", R.string.icon_tool_invoice, false, R.color.colorRight))
        listItem.add(ToolItem("支出登记", R.string.icon_tool_pay, false, R.color.colorError))
        listItem.add(ToolItem("律所公告", R.string.icon_tool_notice, false, R.color.colorRight))
        listItem.add(ToolItem("律所概览", R.string.icon_tool_office_statistics, false, R.color.colorAccent))
        listItem.add(ToolItem("操作手册", R.string.icon_tool_operate_file, false, R.color.colorAccent))
        // The badge comes from the flag the fragment seeds to true. The false default applies only
        // if the key is somehow absent.
        listItem.add(ToolItem("案件合作", R.string.icon_case_source, sharedPreferences.getBoolean(ToolsFragment.NEW_OPERATION, false), R.color.colorAccent))


        items.add(listItem)

        // The view receives a new outer list on each call and copies it into the adapter.
        view.getItems(items)
    }

    /**
     * Fire-and-forget: onNext is empty, so a successful upload never reaches the view.
     */
    override fun requestUploadPageStatistics(functionType: Int) {
        module.uploadPageStatistics(functionType, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(next: Boolean) { }
        })
    }

}
