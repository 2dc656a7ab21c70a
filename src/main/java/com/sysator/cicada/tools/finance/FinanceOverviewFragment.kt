/*
 * Shows a project's finance summary: amounts and record counts for contracts, stamps, receipts,
 * invoices and expenses, plus a project status badge. The presenter built in createPresenter
 * delivers the data through showFinanceOverview. changePermissionState decides which cards are
 * shown and wires their clicks, each of which opens FinanceListActivity for one list type. When a
 * list screen returns RESULT_OK, onActivityResult has the presenter subscribe again so the figures
 * reload. When permissions change, onPermissionChanged runs the card visibility check again, and
 * onStatusChanged updates the status icon.
 */
package com.sysator.cicada.tools.finance

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.list.FinanceListActivity
import com.sysator.cicada.utils.FormatNumber

class FinanceOverviewFragment : PresenterFragment<FinanceOverviewContract.Presenter>(), FinanceOverviewContract.View, OnProjectStatusChangedListener {
    private val layoutId: Int = R.layout.fragment_finance_overview
    /**
     * Read lazily from the arguments put in by newInstance, falling back to an empty string when
     * the argument is absent; every permission check below is keyed by this value.
     */
    private val projectId by lazy { arguments?.getString(PROJECT_ID) ?: "" }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useLazy = false
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Applies one asset font to the six numeric value fields and fake-bold to the five card
     * titles. Permission visibility is set before the card backgrounds are wrapped, and every wrap
     * takes the view's current background as its base.
     */
    override fun initView() {
        // The font is loaded from assets again on each initView call and is not cached.
        val typeface = Typeface.createFromAsset(resources.assets, "DINCond-BoldRegular_0.ttf")
        val bgView = requireView().findViewById<ConstraintLayout>(R.id.bgView)
        bgView.background = ShadowDrawableHelper.allRadiusDrawable(activityOrThrowable, bgView.background)
        requireView().findViewById<TextView>(R.id.txtContractAmountValue).typeface = typeface
        requireView().findViewById<TextView>(R.id.txtAmountReceivedValue).typeface = typeface
        requireView().findViewById<TextView>(R.id.txtPayOutValue).typeface = typeface
        requireView().findViewById<TextView>(R.id.txtDueInValue).typeface = typeface
        requireView().findViewById<TextView>(R.id.txtInvoiceAmountValue).typeface = typeface
        requireView().findViewById<TextView>(R.id.txtStampCountValue).typeface = typeface
        requireView().findViewById<TextView>(R.id.txtContractKey).paint?.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.txtStampKey).paint?.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.txtReceiptKey).paint?.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.txtInvoiceKey).paint?.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.txtPayKey).paint?.isFakeBoldText = true
        changePermissionState()
        val layoutContract = requireView().findViewById<LinearLayout>(R.id.layoutContract)
        layoutContract.background = ShadowDrawableHelper.allRadiusDrawable(activityOrThrowable, layoutContract.background)
        val layoutInvoice = requireView().findViewById<LinearLayout>(R.id.layoutInvoice)
        layoutInvoice.background = ShadowDrawableHelper.allRadiusDrawable(activityOrThrowable, layoutInvoice.background)
        val layoutReceipt = requireView().findViewById<LinearLayout>(R.id.layoutReceipt)
        layoutReceipt.background = ShadowDrawableHelper.allRadiusDrawable(activityOrThrowable, layoutReceipt.background)
        val layoutStamp = requireView().findViewById<LinearLayout>(R.id.layoutStamp)
        layoutStamp.background = ShadowDrawableHelper.allRadiusDrawable(activityOrThrowable, layoutStamp.background)
        val layoutPay = requireView().findViewById<LinearLayout>(R.id.layoutPay)
        layoutPay.background = ShadowDrawableHelper.allRadiusDrawable(activityOrThrowable, layoutPay.background)
    }

    /**
     * Each of the five cards is shown or hidden by its own read permission, and the outer bgView
     * by the overview permission. A visible card gets a click handler that opens the list screen
     * with a numeric type (contract 2, stamp 1, receipt 3, invoice 4, expense 5) and request code
     * 1. Because onPermissionChanged calls this again, the handler is set again each time a card
     * stays visible.
     */
    private fun changePermissionState() {
        // 是否有读数据总览权限
        if (Permissions.hasReadPermission(projectId, "DATA_OVERVIEW")) {
            requireView().findViewById<ConstraintLayout>(R.id.bgView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.bgView).visibility = View.GONE
        }

        // 是否有读查看合同权限
        if (Permissions.hasReadPermission(projectId, "CONTRACT")) {
            requireView().findViewById<LinearLayout>(R.id.layoutContract).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutContract).singleClick {
                // Only the contract list also receives the presenter's contract amount.
                val intent = FinanceListActivity.getIntent(activityOrThrowable, 2, presenter.getProject(), presenter.getContractAmount())
                startActivityForResult(intent, 1)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutContract).visibility = View.GONE
        }
        // 是否有读查看盖章权限
        if (Permissions.hasReadPermission(projectId, "OFFICIAL_SEAL")) {
            requireView().findViewById<LinearLayout>(R.id.layoutStamp).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutStamp).singleClick {

                val intent = FinanceListActivity.getIntent(activityOrThrowable, 1, presenter.getProject())
                startActivityForResult(intent, 1)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutStamp).visibility = View.GONE

        }
        // 是否有读查看回款权限
        if (Permissions.hasReadPermission(projectId, "GATHERING")) {

            requireView().findViewById<LinearLayout>(R.id.layoutReceipt).visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.layoutReceipt).singleClick {
                val intent = FinanceListActivity.getIntent(activityOrThrowable, 3, presenter.getProject())
                startActivityForResult(intent, 1)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutReceipt).visibility = View.GONE
        }
        // 是否有读查看发票权限
        if (Permissions.hasReadPermission(projectId, "INVOICE")) {

            requireView().findViewById<LinearLayout>(R.id.layoutInvoice).visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.layoutInvoice).singleClick {
                val intent = FinanceListActivity.getIntent(activityOrThrowable, 4, presenter.getProject())
                startActivityForResult(intent, 1)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutInvoice).visibility = View.GONE
        }
        // 是否有读查看支出权限
        if (Permissions.hasReadPermission(projectId, "EXPEND")) {

            requireView().findViewById<LinearLayout>(R.id.layoutPay).visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.layoutPay).singleClick {
                val intent = FinanceListActivity.getIntent(activityOrThrowable, 5, presenter.getProject())
                startActivityForResult(intent, 1)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutPay).visibility = View.GONE
        }
    }

    /**
     * The project comes from the "project" parcelable written by newInstance; it is null if that
     * argument is missing.
     */
    override fun createPresenter(): FinanceOverviewContract.Presenter {
        return FinanceOverviewPresenter(this, FinanceOverviewModule(), arguments?.getParcelable("project"))
    }

    /**
     * Five amounts are thousand-separated and then given a currency prefix by addMoneyChare. The
     * stamp total is shown as received, and the five counts are converted with toString.
     */
    override fun showFinanceOverview(financeOverviewBean: FinanceOverviewBean) {
        requireView().findViewById<TextView>(R.id.txtContractAmountValue).text = addMoneyChare(FormatNumber.addThousandSeparator(financeOverviewBean.contractAmount))
        requireView().findViewById<TextView>(R.id.txtAmountReceivedValue).text = addMoneyChare(FormatNumber.addThousandSeparator(financeOverviewBean.receivedAmount))
        requireView().findViewById<TextView>(R.id.txtDueInValue).text = addMoneyChare(FormatNumber.addThousandSeparator(financeOverviewBean.dueInAmount))
        requireView().findViewById<TextView>(R.id.txtInvoiceAmountValue).text = addMoneyChare(FormatNumber.addThousandSeparator(financeOverviewBean.invoiceAmount))
        requireView().findViewById<TextView>(R.id.txtPayOutValue).text = addMoneyChare(FormatNumber.addThousandSeparator(financeOverviewBean.expendAmount))
        requireView().findViewById<TextView>(R.id.txtStampCountValue).text = financeOverviewBean.stampTotalCount
        requireView().findViewById<TextView>(R.id.txtContractCount).text = financeOverviewBean.contractCount.toString()
        requireView().findViewById<TextView>(R.id.txtStampCount).text = financeOverviewBean.stampCount.toString()
        requireView().findViewById<TextView>(R.id.txtReceiptCount).text = financeOverviewBean.receiptCount.toString()
        requireView().findViewById<TextView>(R.id.txtInvoiceCount).text = financeOverviewBean.invoiceCount.toString()
        requireView().findViewById<TextView>(R.id.txtPayCount).text = financeOverviewBean.expendCount.toString()
    }

    /**
     * Prefixes the formatted amount with "¥ ", so a formatted "12,345" becomes "¥ 12,345". The
     * exact text 无 is returned unchanged, without a sign.
     */
    private fun addMoneyChare(amount: String): String {
        return if (amount == "无") amount else ("¥ " + amount)
    }

    private var isFirstInit = true

    /**
     * The request code is not checked: any child screen that finishes with RESULT_OK makes the
     * presenter subscribe again. All launches here use request code 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            presenter.subscribe()
        }
    }

    /**
     * Returns early unless the fragment is attached and has a view, because the listener may be
     * called outside the view's lifetime.
     */
    override fun onStatusChanged(newStatus: Int) {

        if (!isDetached && isAdded && view != null) {
            // Only statuses 2, 3 and 6 show the badge. For example, status 3 shows the archive
            // icon and status 1 hides the image.
            val isVisible = newStatus == 2 || newStatus == 3 || newStatus == 6
            requireView().findViewById<ImageView>(R.id.imgStatus)?.visibility = if (isVisible) View.VISIBLE else View.GONE
            // Status 2 maps to the stop icon and 6 to the approving icon; every other value, 3
            // included, gets the archive icon, which stays hidden unless the status is 3.
            requireView().findViewById<ImageView>(R.id.imgStatus)?.setImageResource(when (newStatus) {
                2 -> R.drawable.icon_status_stop
                6 -> R.drawable.icon_status_approving
                else -> R.drawable.icon_status_archive
            })
        }

    }

    /**
     * Re-runs the visibility and click wiring for the cards against the current permissions.
     */
    override fun onPermissionChanged() {
        super.onPermissionChanged()
       changePermissionState()
    }
    companion object {
        private const val PROJECT_ID = "PROJECT_ID"
        /**
         * Stores both the parcelable project (read by createPresenter) and the project id string
         * (read by the lazy projectId). Both are needed because the permission checks use only the
         * id.
         */
        fun newInstance(project: ProjectDetailBean, projectId: String): FinanceOverviewFragment {
            return FinanceOverviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("project", project)
                    putString(PROJECT_ID, projectId)
                }
            }
        }
    }
}
