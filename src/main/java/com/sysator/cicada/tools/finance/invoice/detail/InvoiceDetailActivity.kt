/*
 * Shows one invoice's details in a list and offers actions that depend on its status from a bottom
 * popup menu. The presenter is built with the invoiceId extra and hands the loaded bean back
 * through showInvoiceDetail, which stores it in the adapter and only then reveals the menu button.
 * Menu choices ask the presenter to urge or delete, or open the edit screen. A successful delete
 * or edit sets RESULT_OK for the launching screen, and a delete also closes this one.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.tools.finance.invoice.create.InvoiceEditActivity
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class InvoiceDetailActivity : PresenterActivity<IInvoiceDetailPresenter>(), IInvoiceDetailView {

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_recycler_view

    /**
     * Created on first use in initView; its invoiceBean holds the loaded invoice that every menu
     * handler reads.
     */
    private val adapter by lazy {
        InvoiceDetailAdapter(this)
    }

    override fun initView() {
        /**
         * 初始化标题栏
         */
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_close)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick{
            onBackPressed()
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "发票详情"
        findViewById<IconFontTextView>(R.id.iftActionRight).setIcon(0, 14, R.string.icon_more)
        // A new popup is built on each tap, so items and listeners never carry over from an
        // earlier status.
        findViewById<IconFontTextView>(R.id.iftActionRight).singleClick{
            //显示DetailActivity底部操作弹出菜单
            val window = BottomActionPopupWindow(this)
            // Status picks the menu: 1 or 2 offer urging, 3, 4 and 7 offer resubmit or delete, and
            // 6 offers delete only; for any other status no items are set here before the popup is
            // shown.
            when (adapter.invoiceBean.status) {
                1, 2 -> {
                    showApprovalOrConfirmDialog(window)
                }
                3, 4 -> {
                    showRejectDialog(window)
                }
                6 -> {
                    showDiscardDialog(window)
                }
                7 -> {
                    showRejectDialog(window)
                }
            }
            window.show(findViewById<Toolbar>(R.id.titleBar))
        }
        // Hidden until showInvoiceDetail runs, so the click handler never reads
        // adapter.invoiceBean before a detail has arrived.
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * 显示催办动态弹出对话框
     */
    private fun showApprovalOrConfirmDialog(window: BottomActionPopupWindow) {
        window.items = arrayListOf("催办")
        window.setItemCheckedListener { position ->
            when (position) {
                0 -> {
                    // Urge passes approve type "6"; a null approveId is sent as an empty string,
                    // the same fallback the delete calls use.
                    presenter.requestUrge(adapter.invoiceBean.id, "6", adapter.invoiceBean.approveId ?: "")
                }
                1 -> {
                    TitleAndMessageDialog.newInstance("提示", "您确定要撤回申请吗？", "确定", "取消")
                            .apply {
                                setOnClickListener(DialogInterface.OnClickListener { _, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ToastUtils.showToast("您的撤回发送成功")
                                    }
                                })
                            }.show(supportFragmentManager, null)
                }
            }
        }
    }

    /**
     * 显示重新提交/删除动态弹出对话框
     */
    private fun showRejectDialog(window: BottomActionPopupWindow) {
        // Items are rebuilt from scratch: with EDIT_INVOICE write permission on the invoice's
        // project the list is [重新提交, 删除], otherwise just [删除], so delete is always the last entry.
        val window = window.apply {
            items.clear()
            if (Permissions.hasWritePermission(adapter.invoiceBean.projectInfo().id,
                            "EDIT_INVOICE")) {
                items.add("重新提交")
            }
            items.add("删除")
        }
        window.setItemCheckedListener { position ->
            if (window.items.size == 2) {
                when (position) {
                    1 -> {
                        // Only the dialog's positive button reaches the presenter, and a
                        // successful delete comes back through deleteContractSuccess.
                        TitleAndMessageDialog.newInstance("提示", "发票删除后将无法恢复，请谨慎操作", "确定", "取消")
                                .apply {
                                    setOnClickListener(DialogInterface.OnClickListener { _, which ->
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            presenter.requestDeleteContract(adapter.invoiceBean.id,
                                                    adapter.invoiceBean.approveId ?: "")
                                        }
                                    })
                                }.show(supportFragmentManager, null)

                    }
                    0 -> {
                        // The edit screen gets the bean converted by toInvoiceBean; its RESULT_OK
                        // is handled in onActivityResult, which does not check request code 1.
                        startActivityForResult(InvoiceEditActivity.getIntent(this, adapter.invoiceBean.toInvoiceBean()), 1)
                    }
                }
            } else {
                if (window.items.contains("重新提交")) {
                    startActivityForResult(InvoiceEditActivity.getIntent(this, adapter.invoiceBean.toInvoiceBean()), 1)
                } else {
                    TitleAndMessageDialog.newInstance("提示", "发票删除后将无法恢复，请谨慎操作", "确定", "取消")
                            .apply {
                                setOnClickListener(DialogInterface.OnClickListener { _, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        presenter.requestDeleteContract(adapter.invoiceBean.id,
                                                adapter.invoiceBean.approveId?:"")
                                    }
                                })
                            }.show(supportFragmentManager, null)
                }
            }
        }
    }

    /**
     * 显示放弃的动态弹出对话框
     */
    private fun showDiscardDialog(window: BottomActionPopupWindow) {
        //已放弃的发票，可删除
        window.apply {
            // With only one item, the listener ignores the position and always opens the delete
            // confirmation.
            items = arrayListOf("删除")
        }.setItemCheckedListener {
            TitleAndMessageDialog.newInstance("提示", "发票删除后将无法恢复，请谨慎操作", "确定", "取消")
                    .apply {
                        setOnClickListener(DialogInterface.OnClickListener { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                presenter.requestDeleteContract(adapter.invoiceBean.id,
                                        adapter.invoiceBean.approveId ?: "")
                            }
                        })
                    }.show(supportFragmentManager, null)
        }
    }

    /**
     * The invoiceId comes from the extra that getIntent puts in; the presenter gets this activity
     * as its view and a new module.
     */
    override fun createPresenter(): InvoiceDetailPresenter {
        return InvoiceDetailPresenter(this, InvoiceDetailModule(),
                intent.getStringExtra("invoiceId"))
    }

    override fun showInvoiceDetail(invoiceBean: InvoiceDetailBean) {
        // The bean must be stored first, because the menu button made visible next reads status,
        // id and approveId from it.
        adapter.invoiceBean = invoiceBean
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.VISIBLE
    }

    override fun responseUrge() {
        ToastUtils.showToast("您的催办发送成功")
    }

    override fun showError(t: Throwable?) {
        // A 400 error with code 90019 also shows the server's errorMessage as a toast; the base
        // showError still runs afterwards for every error.
        if (t is Http400Exception && t.code == 90019) {
            ToastUtils.showToast(t.errorMessage)
        }
        super.showError(t)
    }

    override fun deleteContractSuccess() {
        // The launching screen receives RESULT_OK before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK, whatever the request code, re-runs presenter.subscribe() and passes
        // RESULT_OK on, so the caller learns of the edit while this screen stays open.
        if (Activity.RESULT_OK == resultCode) {
            presenter.subscribe()
            setResult(Activity.RESULT_OK)
        }
    }

    companion object {
        /**
         * Start the screen through this method, since createPresenter reads the same "invoiceId"
         * key.
         */
        fun getIntent(context: Context, invoiceId: String): Intent {
            return Intent(context, InvoiceDetailActivity::class.java)
                    .putExtra("invoiceId", invoiceId)
        }
    }
}
