/*
 * Lets the user move one customer to a development status: the customer id comes in as an intent
 * extra, a status is picked on a separate single-choice screen, and confirming sends the request
 * through the presenter. The lazily built request bean is the state shared by the chooser result,
 * the confirm check and the presenter call. onActivityResult writes the chosen status into both
 * the visible value and the bean, and confirm refuses to go on while the bean's status id is
 * empty. When the presenter reports back, the screen returns RESULT_OK and closes.
 */
package com.sysator.cicada.tools.customer.change.todevelop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.change.OperationCustomerBean
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 转为开发客户
 */
class ChangeToDevelopCustomerActivity :
    PresenterActivity<ChangeToDevelopCustomerContract.Presenter>(), ChangeToDevelopCustomerContract.View {

    /**
     * Built once, on first access, so the customer id is read from the intent a single time and
     * the status id set later stays on this same instance; operationType 5 is sent as it stands.
     */
    private val operationCustomerBean: OperationCustomerBean by lazy {
        OperationCustomerBean().apply {
            operationType = 5
            customerIds.clear()
            customerIds.add(intent.getStringExtra(KEY_CUSTOMER_ID))
        }
    }

    override fun createPresenter(): ChangeToDevelopCustomerContract.Presenter =
        ChangeToDevelopCustomerPresenter(this, ChangeToDevelopCustomerModule())

    override fun getContentViewLayoutId(): Int = R.layout.activity_change_to_develop_customer

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).run { text = "转为开发客户" }

        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 14, R.string.icon_close)
            singleClick { onBackPressed() }
        }

        findViewById<TextView>(R.id.txtCustomerStatusKey).run {
            text = "客户状态*".getKeyString(false)
            singleClick {
                // Tapping redraws the label with false, which clears the form it gets after a
                // failed confirm.
                text = "客户状态*".getKeyString(false)
                // The chooser preselects the status chosen earlier, or "0" when there is
                // none.
                startActivityWithTransition(
                    SingleChoiceActivity.getIntent(
                        this@ChangeToDevelopCustomerActivity,
                        "客户状态",
                        "开发客户状态",
                        operationCustomerBean.developCustomerStatusId ?: "0"
                    ),
                    REQUEST_CUSTOMER_TYPE
                )
            }
        }

        findViewById<Button>(R.id.btnConfirm).run {
            singleClick {
                //状态
                if (operationCustomerBean.developCustomerStatusId.isNullOrEmpty()) {
                    // A null or empty status id stops the request here: the label is redrawn with
                    // true and a toast asks for a status.
                    this@ChangeToDevelopCustomerActivity.findViewById<TextView>(R.id.txtCustomerStatusKey).text = "客户状态*".getKeyString(true)
                    ToastUtils.showToast("请选择客户状态")
                    return@singleClick
                }

                presenter.transformCustomerState(operationCustomerBean)
            }
        }
    }

    override fun responseCustomerOperation() {
        // RESULT_OK tells the launching screen that the change went through before this one
        // closes.
        setResult(RESULT_OK)
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser, or one that returns no data, leaves the earlier selection as it
        // was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CUSTOMER_TYPE -> {
                val singleItemBean = data.getParcelableExtra<SingleItemBean>("single_choice")
                findViewById<TextView>(R.id.txtCustomerStatusValue).text = singleItemBean.name
                // Storing the id here lets the confirm check pass, and the next chooser launch
                // preselects it.
                operationCustomerBean.developCustomerStatusId = singleItemBean.id
            }
        }
    }

    companion object {
        private const val REQUEST_CUSTOMER_TYPE = 4353

        private const val KEY_CUSTOMER_ID = "customer_id"

        /**
         * Builds the launch intent that carries the customer id the request bean reads.
         */
        fun newIntent(context: Context, customerId: String): Intent {
            return Intent(context, ChangeToDevelopCustomerActivity::class.java).apply {
                putExtra(KEY_CUSTOMER_ID, customerId)
            }
        }
    }
}
