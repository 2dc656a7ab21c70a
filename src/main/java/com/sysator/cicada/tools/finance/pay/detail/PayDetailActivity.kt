/*
 * Shows one expenditure's detail in a list and offers actions that depend on its status from a
 * bottom popup menu. The presenter is built with the "payId" extra and loads the detail. It then
 * calls showPayDetail, which stores the detail on the adapter and reveals the more button; every
 * menu action reads the detail back from adapter.payDetailBean. A confirmed delete goes through
 * presenter.requestDeleteContract, and its success finishes the screen with RESULT_OK. An OK
 * result from the edit screen reloads the detail through subscribe and passes OK on to the caller.
 */
package com.sysator.cicada.tools.finance.pay.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.tools.finance.list.PayDetailBean
import com.sysator.cicada.tools.finance.pay.create.PayEditActivity
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import kotlinx.android.synthetic.main.activity_recycler_view.*

/**
 * @desc 支出详情
 */
class PayDetailActivity : PresenterActivity<IPayDetailPresenter>(), IPayDetailView {

    // Created on first use; besides feeding the list, it holds the loaded detail that all menu
    // handlers read.
    val adapter: PayDetailAdapter by lazy { PayDetailAdapter(this) }


    companion object {
        /**
         * The "payId" key must match the one createPresenter reads back.
         */
        fun getIntent(context: Context, payId: String) =
            Intent(context, PayDetailActivity::class.java).putExtra("payId", payId)
    }



    override fun getContentViewLayoutId(): Int = R.layout.activity_recycler_view

    override fun createPresenter(): PayDetailPresenter =
        PayDetailPresenter(this, PayDetailModule(), intent.getStringExtra("payId"))

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        iftTitle.text = "支出详情"
        iftActionRight.setIcon(0, 14, R.string.icon_more)

        // Builds a new popup on each click. showDiscardDialog runs first and sets a delete-only
        // menu; status 1 or 2 and status 3, 4 or 5 then replace its items and listener. Any other
        // status keeps delete only. For example, status 4 goes to showRejectDialog, which clears
        // the list and rebuilds it.
        iftActionRight.singleClick {
            val window = BottomActionPopupWindow(this)
            showDiscardDialog(window)
            when (adapter.payDetailBean.status) {
                1, 2 -> {
                    showApprovalOrConfirmDialog(window)
                }
                3, 4, 5 -> {
                    showRejectDialog(window)
                }

            }

            window.show(titleBar)
        }
        // Stays hidden until showPayDetail runs, because the menu handlers dereference
        // adapter.payDetailBean.
        iftActionRight.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onBackPressed() {
        LogUtils.e(javaClass.simpleName + "支出详情", isTaskRoot.toString())
         // When no other screen of this task sits below this one, the home page is started before
         // this screen closes.
         if (isTaskRoot){
             startHomePage(true)
        }
        super.onBackPressed()
    }


    private fun showApprovalOrConfirmDialog(window: BottomActionPopupWindow) {
        // Only one item is listed, so a tap always arrives as index 0. That index sends an urge
        // with approve type "8", and a missing approveId is sent as an empty string.
        window.items = arrayListOf("催办")
        window.setItemCheckedListener {
            when (it) {
                0 -> {
                    presenter.requestUrge(adapter.payDetailBean.id, "8", adapter.payDetailBean.approveId?:"")
                }
                1 -> {
                    val dialog = TitleAndMessageDialog.newInstance(
                        title = "提示",
                        message = "您确定要撤回申请吗？",
                        positive = "确定",
                        negative = "取消"
                    )
                    dialog.setOnClickListener { _, which ->
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            ToastUtils.showToast("您的撤回发送成功")
                        }
                    }
                    dialog.show(supportFragmentManager, null)
                }
                else -> {
                }
            }

        }
    }


    private fun showRejectDialog(window: BottomActionPopupWindow) {
        // This is the same list object showDiscardDialog just assigned, so clearing it drops that
        // "删除" entry before the entries are added again.
        window.items.clear()
        // Resubmission is listed only with EDIT_EXPEND permission on the detail's project; deletion
        // is always listed after it.
        if (Permissions.hasWritePermission(adapter.payDetailBean.projectInfo().id,"EDIT_EXPEND")){
            window.items.add("重新提交")
        }
        window.items.add("删除")
        window.setItemCheckedListener {
            // Two items means resubmit is at index 0 and delete at 1. With one item, the handler
            // picks the action by the item's text instead of its index.
            if (window.items.size == 2){
                when (it) {
                    0 -> {
                        // Request code 1 is not checked in onActivityResult; any OK result from
                        // the edit screen triggers a reload.
                        startActivityForResult(
                            PayEditActivity.getIntent(
                                this, adapter.payDetailBean.toPayBean()
                            ), 1
                        )
                    }
                    1 -> {
                        val dialog = TitleAndMessageDialog.newInstance(
                            title = "提示",
                            message = "支出删除后将无法恢复，请谨慎操作",
                            positive = "确定",
                            negative = "取消"
                        )
                        dialog.setOnClickListener { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Deletion is requested only after the positive button is pressed;
                                // cancelling leaves the record untouched.
                                presenter.requestDeleteContract( adapter.payDetailBean.id,adapter.payDetailBean.approveId?:"")
                            }
                        }
                        dialog.show(supportFragmentManager, null)
                    }
                }
            }else{
                if (window.items.contains("重新提交")){
                    startActivityForResult(
                        PayEditActivity.getIntent(
                            this, adapter.payDetailBean.toPayBean()
                        ), 1
                    )
                }else{
                    val dialog = TitleAndMessageDialog.newInstance(
                        title = "提示",
                        message = "支出删除后将无法恢复，请谨慎操作",
                        positive = "确定",
                        negative = "取消"
                    )
                    dialog.setOnClickListener { _, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            presenter.requestDeleteContract( adapter.payDetailBean.id,adapter.payDetailBean.approveId?:"")
                        }
                    }
                    dialog.show(supportFragmentManager, null)
                }
            }

        }
    }

    // For an Http400Exception with code 90019, the server's errorMessage is shown as a toast. The
    // error is then always passed to the base handler as well.
    override fun showError(t: Throwable?) {
        when (t) {
            is Http400Exception -> {
                when (t.code) {
                    90019 -> {
                        ToastUtils.showToast(t.errorMessage)
                    }
                }
            }
        }
        super.showError(t)
    }

    //直接删除弹窗
    private fun showDiscardDialog(window: BottomActionPopupWindow) {
        // Assigns a new single-item list. The listener ignores the tapped index, so any tap opens
        // the delete confirmation.
        window.items = arrayListOf("删除")
        window.setItemCheckedListener {
            val dialog = TitleAndMessageDialog.newInstance(
                title = "提示",
                message = "支出删除后将无法恢复，请谨慎操作",
                positive = "确定",
                negative = "取消"
            )
            dialog.setOnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    presenter.requestDeleteContract( adapter.payDetailBean.id,adapter.payDetailBean.approveId?:"")
                }
            }
            dialog.show(supportFragmentManager, null)
        }
    }


    override fun showPayDetail(payDetailBean: PayDetailBean) {
        // Once the detail is stored here, the menu handlers can read it, so the more button is
        // shown.
        adapter.payDetailBean = payDetailBean
        iftActionRight.visibility = View.VISIBLE
    }

    override fun responseUrge() {
        ToastUtils.showToast("您的催办发送成功")
    }

    override fun deleteContractSuccess() {
        // RESULT_OK tells the opening screen that the record is gone, before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful edit, the detail is reloaded here, and OK is set so the opening
        // screen also learns of the change when the user leaves.
        if (Activity.RESULT_OK == resultCode) {
            presenter.subscribe()
            setResult(Activity.RESULT_OK)
        }
    }

}
