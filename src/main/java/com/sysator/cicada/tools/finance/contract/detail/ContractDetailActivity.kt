/*
 * Shows one contract's details in a list and offers status-dependent actions from a bottom popup.
 * The presenter, built with the intent's contract id, loads the detail and passes it to
 * showContractDetail, which stores it in the adapter and only then reveals the menu button. Menu
 * choices call the presenter to urge or delete, or open the edit screen. A successful edit or
 * delete sets RESULT_OK for the caller.
 */
package com.sysator.cicada.tools.finance.contract.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.contract.create.ContractEditActivity
import com.sysator.cicada.tools.finance.list.ContractDetailBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class ContractDetailActivity : PresenterActivity<ContractDetailContract.Presenter>(), ContractDetailContract.View {
    companion object {
        private const val KEY_LAW_FIRM_ID = "law_firm_id"
        /**
         * The keys used here, "contractId" and KEY_LAW_FIRM_ID, are the ones createPresenter and
         * lawFirmId read back.
         */
        fun getIntent(context: Context, contractId: String, lawFirmId: String): Intent {
            return Intent(context, ContractDetailActivity::class.java)
                .putExtra("contractId", contractId)
                .putExtra(KEY_LAW_FIRM_ID, lawFirmId)
        }
    }

    override fun getContentViewLayoutId() = R.layout.activity_recycler_view
    /**
     * Reads the literal "law_firm_id", which must stay equal to KEY_LAW_FIRM_ID; the value is
     * copied into the bean handed to the edit screen.
     */
    val lawFirmId: String by lazy { intent.getStringExtra("law_firm_id") }
    val adapter: ContractDetailAdapter by lazy { ContractDetailAdapter(this) }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_close)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick { onBackPressed() }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "合同详情"
        findViewById<IconFontTextView>(R.id.iftActionRight).setIcon(0, 14, R.string.icon_more)
        // Each tap builds a fresh popup, fills it according to the loaded contract's status, then
        // shows it below the title bar.
        findViewById<IconFontTextView>(R.id.iftActionRight).singleClick {
            val window = BottomActionPopupWindow(this)

            // Statuses 2, 3, 4 and 7 get the resubmit/delete menu and 1 and 6 get the urge menu;
            // any other status adds no items or listener here before the window is shown.
            when(adapter.contractBean.status) {

                2, 3, 4 -> {
                    showRejectDialog(window, adapter.contractBean.status)
                }

                1, 6 -> {
                    showApprovalOrConfirmDialog(window)
                }

                7 -> {
                    showRejectDialog(window, adapter.contractBean.status)
                }

            }

            window.show(findViewById<Toolbar>(R.id.titleBar))
        }
        // Stays hidden until showContractDetail runs, so the menu cannot open before
        // adapter.contractBean is set.
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * 重新提交
     */
    private fun showRejectDialog(window: BottomActionPopupWindow, status: Int) {
        window.apply {
            items.clear()
            // Resubmit is offered only with EDIT_CONTRACT write permission on the contract's
            // project, while delete is always added, so the list holds one or two entries.
            if (Permissions.hasWritePermission(adapter.contractBean.project().id, "EDIT_CONTRACT")) {
                items.add("重新提交")
            }
            items.add("删除")
            setItemCheckedListener {
                // With two entries the index picks the action (0 resubmit, 1 delete); with one,
                // the action is picked by the entry's text.
                if (items.size == 2) when(it) {
                    0 -> {
                        // Opens the edit screen with request code 1, pre-filled from the loaded
                        // detail plus its contract number.
                        startActivityForResult(
                            ContractEditActivity.getIntent(this@ContractDetailActivity,
                                adapter.contractBean.toContractBean(lawFirmId).apply {
                                    caseNumberInfo = CaseNumberInfo(contractNumber = adapter.contractBean.contractNumber)
                                }
                            ), 1)
                    }

                    //删除
                    1 -> {
                        val dialog = TitleAndMessageDialog.newInstance("提示", "合同删除后将无法恢复，请谨慎操作", "确定", "取消")
                        // Only the positive button sends the delete request; success comes back
                        // through deleteContractSuccess.
                        dialog.setOnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) {presenter.requestDeleteContract(adapter.contractBean.id, adapter.contractBean.approveId)} }
                        dialog.show(supportFragmentManager, null)
                    }
                } else {
                    if (items.contains("重新提交")) {
                        startActivityForResult(
                            ContractEditActivity.getIntent(this@ContractDetailActivity,
                                adapter.contractBean.toContractBean(lawFirmId).apply{
                                    caseNumberInfo = CaseNumberInfo(contractNumber = adapter.contractBean.contractNumber)
                                }
                            ),
                            1)
                    } else {
                        val dialog = TitleAndMessageDialog.newInstance("提示", "合同删除后将无法恢复，请谨慎操作", "确定", "取消")
                        dialog.setOnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) {presenter.requestDeleteContract(adapter.contractBean.id, adapter.contractBean.approveId)} }
                        dialog.show(supportFragmentManager, null)
                    }
                }
            }
        }
    }

    /**
     * 催办或者撤回
     */
    private fun showApprovalOrConfirmDialog(window: BottomActionPopupWindow) {
        window.apply {
            items = arrayListOf("催办")
            setItemCheckedListener {
                when(it) {
                    0 -> {
                        // Sends the urge with approve type "5"; success arrives in responseUrge.
                        presenter.requestUrge(adapter.contractBean.id, "5", adapter.contractBean.approveId)
                    }

                    1 -> {
                        val dialog = TitleAndMessageDialog.newInstance("提示", "您确定要撤回申请吗？", "确定", "取消")
                        dialog.setOnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) {ToastUtils.showToast("您的撤回发送成功")} }
                        dialog.show(supportFragmentManager, null)
                    }
                }
            }
        }
    }

    /**
     * The contract id extra is passed straight through; the module sends a null id as an empty
     * string.
     */
    override fun createPresenter(): ContractDetailContract.Presenter = ContractDetailPresenter(this, ContractDetailModule(), intent.getStringExtra("contractId"))

    override fun showContractDetail(detailBean: ContractDetailBean) {
        adapter.contractBean = detailBean
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.VISIBLE
    }

    override fun responseUrge() {
        ToastUtils.showToast("您的催办发送成功")
    }

    override fun showError(t: Throwable?) {
        // For an Http400Exception with code 90019 the server's error message is toasted first;
        // every error still reaches the base handler afterwards.
        when(t) {
            is Http400Exception -> {
                when(t.code) {
                    90019 -> ToastUtils.showToast(t.errorMessage)
                }
            }
        }
        super.showError(t)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted; on RESULT_OK the presenter's subscribe() runs again and
        // RESULT_OK is passed on so the caller also learns of the change.
        if (Activity.RESULT_OK == resultCode) {
            presenter.subscribe()
            setResult(Activity.RESULT_OK)
        }
    }

    /**
     * Reports RESULT_OK and closes, since the deleted contract can no longer be shown.
     */
    override fun deleteContractSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
