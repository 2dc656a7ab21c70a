/*
 * Detail screen for one stamp request. The presenter, created with the stampId extra, loads the
 * detail and passes it to showDetail, which stores it in the adapter and shows the menu button.
 * The menu offers 催办 for a request waiting for approval, and 重新提交 for a rejected or withdrawn one
 * when the user has EDIT_OFFICIAL_SEAL on its project. Urging goes through the presenter.
 * Resubmitting opens StampEditActivity with request code 1, and a RESULT_OK from it reloads the
 * detail and sets this screen's result to OK as well.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import android.app.Activity
import android.content.Context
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
import com.sysator.cicada.tools.finance.list.Stamp
import com.sysator.cicada.tools.finance.list.StampDetailBean
import com.sysator.cicada.tools.finance.stamp.create.StampEditActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

/**
 * Shows one stamp request; the top-right menu urges a pending request or resubmits a rejected or
 * withdrawn one.
 */
class StampDetailActivity : PresenterActivity<IStampDetailPresenter>(), IStampDetailView {
    companion object {
        fun getIntent(context: Context, stampId: String?, lawFirmId: String): Intent =
            Intent(context, StampDetailActivity::class.java).putExtra("stampId", stampId).putExtra("law_firm_id", lawFirmId)
    }

    /**
     * Used only when resubmitting; a missing extra becomes an empty string.
     */
    private val lawFirmId: String by lazy { intent.getStringExtra("law_firm_id") ?: "" }
    private val adapter by lazy { StampDetailAdapter(this) }

    override fun getContentViewLayoutId() = R.layout.activity_recycler_view

    override fun createPresenter(): IStampDetailPresenter =
        StampDetailPresenter(this, StampDetailModule(), intent.getStringExtra("stampId") ?: "")

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_close)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick { onBackPressed() }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "用章详情"
        findViewById<IconFontTextView>(R.id.iftActionRight).setIcon(0, 14, R.string.icon_more)
        findViewById<IconFontTextView>(R.id.iftActionRight).singleClick {
            val bean = adapter.stampBean
            val window = BottomActionPopupWindow(this)
            // For any other status, or without the permission, no items are set, but the popup is
            // still shown.
            when (bean.status) {
                Stamp.STATUS_WAIT_APPROVED -> window.items = arrayListOf("催办")
                Stamp.STATUS_REBUT, Stamp.STATUS_WITHDRAW ->
                    if (Permissions.hasWritePermission(bean.project().id, "EDIT_OFFICIAL_SEAL")) window.items = arrayListOf("重新提交")
            }
            window.setItemCheckedListener {
                // Any item other than 催办 is treated as resubmit.
                if (window.items[it] == "催办") {
                    // A missing id or approveId is sent as an empty string.
                    presenter.requestUrge(bean.id ?: "", "4", bean.approveId ?: "")
                } else {
                    startActivityForResult(StampEditActivity.getIntent(this, bean.toStampBean(lawFirmId)), 1)
                }
            }
            window.show(findViewById<Toolbar>(R.id.titleBar))
        }
        // Hidden until the detail has loaded, since the menu reads adapter.stampBean.
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun showDetail(stampBean: StampDetailBean?) {
        // A null detail leaves the adapter unchanged and the menu hidden.
        stampBean ?: return
        adapter.stampBean = stampBean
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.VISIBLE
    }

    override fun responseUrge() {
        ToastUtils.showToast("您的催办发送成功")
    }

    override fun deleteContractSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showError(t: Throwable?) {
        // For server code 90019 the server's message is toasted, and then the base handling still
        // runs.
        if (t is Http400Exception && t.code == 90019) ToastUtils.showToast(t.errorMessage)
        super.showError(t)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK counts, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            presenter.subscribe()
            setResult(Activity.RESULT_OK)
        }
    }
}
