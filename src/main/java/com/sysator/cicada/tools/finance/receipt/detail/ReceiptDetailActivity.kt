/*
 * Shows one receipt's details in a list and offers actions that depend on its status from a bottom
 * popup. The activity builds a ReceiptDetailPresenter with the receipt id taken from its launch
 * intent. The presenter calls showReceiptDetail, which stores the bean in the adapter and reveals
 * the more button. The popup handlers read that stored bean to send urge or delete requests
 * through the presenter. The success callbacks either show a toast or finish with RESULT_OK.
 */
package com.sysator.cicada.tools.finance.receipt.detail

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
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean
import com.sysator.cicada.tools.finance.receipt.create.ReceiptEditActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_recycler_view.*

class ReceiptDetailActivity : PresenterActivity<IReceiptPresenter>(), IReceiptView {

    // Created on first use; its receiptBean is where every action handler reads id, approveId,
    // status and projectId from.
    val adapter: ReceiptDetailAdapter by lazy {
        ReceiptDetailAdapter(this)
    }

    override fun createPresenter(): ReceiptDetailPresenter {
        // The id comes from the extra that getIntent in the companion object writes.
        return ReceiptDetailPresenter(this, ReceiptDetailModule(), intent.getStringExtra("receiptId"))
    }

    override fun initView() {

        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        singleClick(iftActionLeft) {
            onBackPressed()
        }
        iftTitle.text = "收款详情"
        iftActionRight.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        iftActionRight.setIcon(0, 14, R.string.icon_more)
        // A new popup is built on each tap: statuses 1 and 2 offer urging, statuses 3, 4 and 6
        // offer resubmit and delete, and any other status adds no items here.
        singleClick(iftActionRight) { _ ->
            val actionPopupWindow = BottomActionPopupWindow(this)
            when(adapter.receiptBean.status){
                1,2->{
                    showApprovalOrConfirmDialog(actionPopupWindow)
                }
                3,4,6->{
                    showRejectDialog(actionPopupWindow)
                }
            }
            actionPopupWindow.show(titleBar)
        }
        // The more button stays hidden until showReceiptDetail makes it visible, so the popup
        // handlers only run after a bean has been delivered.
        iftActionRight.visibility = View.GONE
    }


    // Replaces the popup items with a single delete entry whose tap asks for confirmation before
    // requesting deletion.
    private fun showWithdrawDialog(window: BottomActionPopupWindow) {
        window.items.clear()
        window.items.add("删除")
        window.setItemCheckedListener {
            val alertDialog = TitleAndMessageDialog.newInstance("提示", "收款删除后将无法恢复，请谨慎操作", "确定", "取消")
            alertDialog.setOnClickListener { _, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val receiptId =adapter.receiptBean.id
                        val approveId = adapter.receiptBean.approveId
                        // A missing approveId is sent as an empty string.
                        presenter.requestDeleteContract(receiptId,approveId?:"")
                    }
                }
            }
            alertDialog.show(supportFragmentManager, null)
        }
    }

    private fun showRejectDialog(window: BottomActionPopupWindow) {
        window.items.clear()
        // Resubmit is offered only when the user has the EDIT_GATHERING write permission for the
        // receipt's project; a null projectId is checked as an empty string.
        if(Permissions.hasWritePermission(adapter.receiptBean.projectId?:"","EDIT_GATHERING")){
            window.items.add("重新提交")
        }
        window.items.add("删除")
        window.setItemCheckedListener {
            // Item indexes shift with the permission. With both entries, index 0 resubmits and 1
            // deletes. With one entry the label decides instead, so a lone delete entry opens the
            // confirmation.
            if (window.items.size == 2){
                when (it) {
                    0 -> {
                        //重新提交
                        startActivityForResult(ReceiptEditActivity.getIntent(this,adapter.receiptBean.getReceiptBean()), 1)
                    }
                    1 -> {
                        //删除
                        val alertDialog = TitleAndMessageDialog.newInstance("提示", "收款删除后将无法恢复，请谨慎操作", "确定", "取消")
                        alertDialog.setOnClickListener { _, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    val receiptId =adapter.receiptBean.id
                                    val approveId = adapter.receiptBean.approveId
                                    presenter.requestDeleteContract(receiptId,approveId?:"")
                                }
                            }
                        }
                        alertDialog.show(supportFragmentManager, null)
                    }
                }
            }else{
                if(window.items.contains("重新提交")){
                    startActivityForResult(ReceiptEditActivity.getIntent(this,adapter.receiptBean.getReceiptBean()), 1)
                }else{
                    val alertDialog = TitleAndMessageDialog.newInstance("提示", "收款删除后将无法恢复，请谨慎操作", "确定", "取消")
                    alertDialog.setOnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                val receiptId =adapter.receiptBean.id
                                val approveId = adapter.receiptBean.approveId
                                presenter.requestDeleteContract(receiptId,approveId?:"")
                            }
                        }
                    }
                    alertDialog.show(supportFragmentManager, null)
                }
            }
        }
    }

    private fun showApprovalOrConfirmDialog(window: BottomActionPopupWindow) {
        window.items = arrayListOf("催办")
        window.setItemCheckedListener {
            when (it) {
                0 -> {
                    //催办
                    val receiptId =adapter.receiptBean.id
                    val approveId = adapter.receiptBean.approveId
                    // Sends the urge with approve type "7", together with the receipt id and its
                    // approveId.
                    presenter.requestUrge(receiptId,"7",approveId?:"")
                }
                1 -> {
                    //撤回
                    val alertDialog = TitleAndMessageDialog.newInstance("提示", "您确定要撤回申请吗？", "确定", "取消")
                    alertDialog.setOnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                ToastUtils.showToast("您的撤回发送成功")
                            }
                        }
                    }
                    alertDialog.show(supportFragmentManager, null)
                }
            }
        }
    }

    override fun showReceiptDetail(receiptBean: ReceiptDetailBean) {
        // Stores the bean that both the list adapter and the popup handlers read, then reveals the
        // more button.
        adapter.receiptBean = receiptBean
        iftActionRight.visibility = View.VISIBLE
    }

    override fun responseUrge() {
        ToastUtils.showToast("您的催办发送成功")
    }


    override fun getContentViewLayoutId(): Int = R.layout.activity_recycler_view

    override fun showError(t: Throwable?) {
        when {
            // Code 90019 errors also show the server's message as a toast; every error, this one
            // included, still goes to the base handler afterwards.
            t is Http400Exception && t.code == 90019 -> {
                ToastUtils.showToast(t.errorMessage)
            }
        }
        super.showError(t)
    }

    // Any request code counts: a RESULT_OK from the edit screen re-runs presenter.subscribe() and
    // passes RESULT_OK up, so the launching screen also receives it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            presenter.subscribe()
            setResult(Activity.RESULT_OK)
        }
    }

    override fun deleteContractSuccess() {
        // After the delete succeeded, returns RESULT_OK to the launching screen before closing.
        setResult(Activity.RESULT_OK)
        finish()
    }


    companion object {
        /**
         * Builds the launch intent; the receiptId extra written here is what createPresenter reads
         * back.
         */
        fun getIntent(context: Context, receiptId: String): Intent {
            return Intent(context, ReceiptDetailActivity::class.java)
                    .putExtra("receiptId", receiptId)
        }
    }
}
