/*
 * Runs the screen that turns one existing customer into a signed customer, collecting its status,
 * business scope, category or trial stage and, for some scopes, the client role. Every choice is
 * written into one shared SignCustomerInfo inside a lazily built OperationCustomerBean. Status,
 * scope and category pickers are child activities whose results come back through
 * onActivityResult, while the role is picked in a bottom popup. Once the presenter delivers the
 * scope tree through showProjectScope, the first scope and its first entries are preselected.
 * Confirm validates the fields in a fixed order before passing the bean to the presenter, and
 * responseCustomerOperation closes the screen with RESULT_OK.
 */
package com.sysator.cicada.tools.customer.change.tosigning

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.lawcase.create.ScopeAndRoleActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.change.OperationCustomerBean
import com.sysator.cicada.tools.customer.change.SignCustomerInfo
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

/**
 * Acts as the View for the presenter, which calls back showProjectScope with the scope tree and
 * responseCustomerOperation after the customer is converted.
 */
class ChangeToSigningCustomerActivity : PresenterActivity<ChangeToSigningCustomerContract.Presenter>(), ChangeToSigningCustomerContract.View {

    companion object {
        private const val KEY_CUSTOMER_ID = "customer_id"
        /**
         * Callers should open the screen through this method, because the lazy bean reads the
         * customer id from this extra.
         */
        fun newIntent(context: Context, customerId: String): Intent {
            return Intent(context, ChangeToSigningCustomerActivity::class.java).apply {
                putExtra(KEY_CUSTOMER_ID, customerId)
            }
        }
        /**
         * These request codes tell onActivityResult which child screen returned: the
         * category/stage picker, the scope picker or the status picker.
         */
        private const val REQUEST_TYPE_IDENITY = 4096
        private const val REQUEST_PROJECT_TYPE = 4097
        private const val REQUEST_CUSTOMER_TYPE = 4098
    }

    /**
     * Built on first access, and createPresenter touches it, so it exists before initView runs.
     * The id list is cleared before the add, so it holds only this screen's customer. The new
     * SignCustomerInfo is the single place every picker writes to and confirm reads from.
     */
    private val operationCustomerBean by lazy {
        OperationCustomerBean().apply {
            operationType = 3
            customerIds.clear()
            customerIds.add(intent.getStringExtra(KEY_CUSTOMER_ID))
            signCustomerInfo = SignCustomerInfo()
        }
    }
    /**
     * Stays null until showProjectScope runs, and both updateScopeAndRole overloads do nothing
     * while it is null.
     */
    private var scopeList: ProjectCreateListBean? = null

    override fun getContentViewLayoutId(): Int = R.layout.activity_change_to_signing_customer

    override fun createPresenter(): ChangeToSigningCustomerContract.Presenter {
        // Hands the presenter the scope currently held in signCustomerInfo, converted to text.
        return ChangeToSigningCustomerPresenter(this, ChangeToSigningCustomerModule(),
                operationCustomerBean.signCustomerInfo?.projectScope.toString())
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "转为签约客户"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                this@ChangeToSigningCustomerActivity.onBackPressed()
            }
        }

        findViewById<TextView>(R.id.txtCustomerStatusKey).apply {
            // Labels use the false form of getKeyString, and the confirm check switches a label to
            // the true form when its field is missing.
            text = getKeyString("客户状态*", false)
            singleClick {
                // Tapping restores the label's normal form before opening the picker, which undoes
                // any highlight from a failed confirm.
                text = getKeyString("客户状态*", false)
                // "0" is passed as the preselected status when none has been chosen yet, for
                // example on the first tap.
                val status = operationCustomerBean.signCustomerInfo?.statusId ?: "0"
                startActivityWithTransition(
                        SingleChoiceActivity.getIntent(this@ChangeToSigningCustomerActivity,
                                "客户状态", "签约客户状态", status),
                        REQUEST_CUSTOMER_TYPE)
            }
        }
        findViewById<TextView>(R.id.txtProjectTypeKey).apply {
            text = getKeyString("业务范围*", false)
            singleClick {
                text = getKeyString("业务范围*", false)
                startActivityWithTransition(
                        SingleChoiceActivity.getIntent(this@ChangeToSigningCustomerActivity,
                                "业务范围", "业务类型", operationCustomerBean.signCustomerInfo?.projectScope.toString()),
                        REQUEST_PROJECT_TYPE)
            }
        }

        findViewById<TextView>(R.id.txtTypeRoleKey).apply {
            text = getKeyString("委托身份*", false)
        }

        findViewById<TextView>(R.id.txtProjectTypeValue).apply {
            text = ""
        }
        findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
            // scope type 1 is chosen by type and trial stage, types 2 and 3 by business category
            text = when (operationCustomerBean.signCustomerInfo?.projectScopeType) {
                1 -> {
                    getKeyString(getString(R.string.project_type_stage) + "*", false)
                }
                2 -> {
                    getKeyString(getString(R.string.project_business_category) + "*", false)
                }
                3 -> {
                    getKeyString(getString(R.string.project_business_category) + "*", false)
                }
                else -> {
                    ""
                }
            }
        }
        // Opens the category/stage picker only when a scope id is present, passing the scope tree
        // and the current category and stage. The picker returns "scope" and "role" indices, which
        // are handled under REQUEST_TYPE_IDENITY.
        findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
            singleClick {
                if (operationCustomerBean.signCustomerInfo?.projectScope != null
                        && !operationCustomerBean.signCustomerInfo?.projectScope.isNullOrEmpty()) {
                    startActivityWithTransition(ScopeAndRoleActivity
                            .open(this@ChangeToSigningCustomerActivity,
                                    operationCustomerBean.signCustomerInfo?.projectScope!!,
                                    scopeList?.data,
                                    operationCustomerBean.signCustomerInfo?.projectCategory,
                                    operationCustomerBean.signCustomerInfo?.trialStage),
                            REQUEST_TYPE_IDENITY)
                    return@singleClick
                }
                ToastUtils.showToast("请先选择业务范围")
            }
        }
        val btnConfirm = findViewById<Button>(R.id.btnConfirm)

        findViewById<TextView>(R.id.txtTypeRoleKey).apply {
            singleClick {
                if (operationCustomerBean.signCustomerInfo?.projectScope != null
                        && !operationCustomerBean.signCustomerInfo?.projectScope.isNullOrEmpty()) {
                    // Walks the tree from scope to category to trial stage. If any level is not
                    // found, or the stage has no role list, the tap does nothing and shows no
                    // message.
                    val parent = ProjectCreateUtil.findProjectCreateBean(operationCustomerBean.signCustomerInfo?.projectScope, scopeList)
                    val categoryChild = if (parent != null) ProjectCreateUtil.findProjectCategory(operationCustomerBean.signCustomerInfo?.projectCategory, parent) else null
                    val trailStage = ProjectCreateUtil.findStageAndTrail(operationCustomerBean.signCustomerInfo?.trialStage, categoryChild)
                    if (trailStage != null && trailStage.sourceRoleList != null) {
                        val popupWindow = BottomActionPopupWindow(this@ChangeToSigningCustomerActivity)
                        popupWindow.title = getString(R.string.project_agent_role)
                        for (identificationBean in trailStage.sourceRoleList!!) {
                            // Names are added in sourceRoleList order, with null names shown as
                            // empty, so the popup index below maps straight back to the same list
                            // entry.
                            popupWindow.items.add(identificationBean.name ?: "")
                        }
                        popupWindow.setItemCheckedListener { index ->
                            val bean = trailStage.sourceRoleList!![index]
                            updateSelectRole(index, bean)
                        }
                        popupWindow.show(window.decorView.rootView)
                    }
                    return@singleClick
                }
                ToastUtils.showToast("请先选择业务范围")
            }
        }

        btnConfirm.singleClick {
            // Checks run in order: status, scope, then category together with trial stage, then
            // role. Only the first missing field is highlighted with a toast, and the request is
            // sent only when all checks pass.
            if (operationCustomerBean.signCustomerInfo?.statusId.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txtCustomerStatusKey).apply {
                    text = getKeyString("客户状态*", true)
                    ToastUtils.showToast("请选择客户状态")
                }
                return@singleClick
            }
            if (operationCustomerBean.signCustomerInfo?.projectScope.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txtProjectTypeKey).apply {
                    text = getKeyString("业务范围*", true)
                    ToastUtils.showToast("请选择业务范围")
                }
                return@singleClick
            }

            // Both category and trial stage must be non-empty here, whatever the scope type.
            if (operationCustomerBean.signCustomerInfo?.projectCategory.isNullOrEmpty()
                    || operationCustomerBean.signCustomerInfo?.trialStage.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    // The highlighted label matches the scope type: the stage wording for type 1
                    // and the category wording for any other type.
                    text = getKeyString(if (operationCustomerBean.signCustomerInfo?.projectScopeType
                            == 1) "类型/审理阶段*" else "业务类型*", true)
                    ToastUtils.showToast("请选择业务类型")
                }
                return@singleClick
            }
            // A client role is required only when the scope type is 1.
            if (operationCustomerBean.signCustomerInfo?.projectScopeType
                    == 1
                    && operationCustomerBean.signCustomerInfo?.sourceRole.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txtTypeRoleKey).apply {
                    text = getKeyString("委托身份*", true)
                    ToastUtils.showToast("请选择委托身份")
                }
                return@singleClick
            }
            presenter.transformCustomerState(operationCustomerBean)
        }
    }

    /**
     * Stores the role id for submission and shows its name, and both the popup and the automatic
     * preselection go through here.
     */
    private fun updateSelectRole(index: Int, bean: IdentificationBean) {
        operationCustomerBean.signCustomerInfo?.sourceRole = bean.id
        findViewById<TextView>(R.id.txtTypeRoleValue).apply {
            text = bean.name
        }
    }

    override fun responseCustomerOperation() {
        // Reports success to the caller before closing.
        setResult(RESULT_OK)
        onBackPressed()
    }

    override fun showProjectScope(t: ProjectCreateListBean) {
        // The tree is stored even when it is empty. In that case nothing is preselected, so
        // confirm will later ask for a scope.
        scopeList = t
        if (t.data.isNullOrEmpty()) {
            return
        }

        // The first scope becomes the default. A missing id becomes "" and a missing type becomes
        // 3.
        operationCustomerBean.signCustomerInfo?.projectScope = t.data?.get(0)?.id ?: ""
        operationCustomerBean.signCustomerInfo?.projectScopeType = t.data?.get(0)?.type ?: 3
        findViewById<TextView>(R.id.txtProjectTypeValue).apply {
            text = t.data?.get(0)?.name ?: ""
        }
        findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
            text = when (operationCustomerBean.signCustomerInfo?.projectScopeType) {
                1 -> {
                    getKeyString(getString(R.string.project_type_stage) + "*", false)
                }
                2 -> {
                    getKeyString(getString(R.string.project_business_category) + "*", false)
                }
                3 -> {
                    getKeyString(getString(R.string.project_business_category) + "*", false)
                }
                else -> {
                    ""
                }
            }
        }
        // Type 1 shows both the category/stage row and the role row, while other types show only
        // the category row.
        if (operationCustomerBean.signCustomerInfo?.projectScopeType
                == 1) {
            findViewById<Group>(R.id.groupTypeIdentity).apply {
                visibility = View.VISIBLE
            }
            findViewById<Group>(R.id.groupTypeRole).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<Group>(R.id.groupTypeIdentity).apply {
                visibility = View.VISIBLE
            }
            findViewById<Group>(R.id.groupTypeRole).apply {
                visibility = View.GONE
            }
        }

        // For example, if the first scope has type 1, it preselects the first category, its first
        // stage and that stage's first role. Otherwise it preselects only the first category.
        if (operationCustomerBean.signCustomerInfo?.projectScopeType
                == 1) {
            updateScopeAndRole(0, 0)
        } else {
            updateScopeAndRole(0)
        }
    }

    /**
     * Picks the category at scopePosition under the current scope, and the trial stage is left as
     * it was.
     */
    private fun updateScopeAndRole(scopePosition: Int) {
        if (scopeList == null) {
            return
        }
        // A null result here, when the scope id is not in the tree, leaves the category as "" and
        // the label blank.
        val bean = ProjectCreateUtil.findProjectCreateBean(operationCustomerBean.signCustomerInfo?.projectScope, scopeList)

        try {
            // An index past the end throws before any assignment, and the empty catch then leaves
            // the category and label unchanged.
            val categoryChild = bean?.identificationBeen?.get(scopePosition)
            operationCustomerBean.signCustomerInfo?.projectCategory = categoryChild?.id ?: ""
            findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                text = if (bean == null) "" else categoryChild?.name.toString()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Sets the category at scopePosition and its trial stage at rolePosition, then shows them as
     * "category-stage".
     */
    private fun updateScopeAndRole(scopePosition: Int, rolePosition: Int) {
        if (scopeList == null) {
            return
        }
        val bean = ProjectCreateUtil.findProjectCreateBean(operationCustomerBean.signCustomerInfo?.projectScope, scopeList)

        try {
            val categoryChild = bean?.identificationBeen?.get(scopePosition)
            operationCustomerBean.signCustomerInfo?.projectCategory = categoryChild?.id ?: ""

            // This index selects the trial stage inside the category, not a client role.
            val role = categoryChild?.trailStageLIst?.get(rolePosition)
            operationCustomerBean.signCustomerInfo?.trialStage = role?.id ?: ""
            findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                text = if (categoryChild != null && role != null) "${categoryChild.name}-${role.name}" else ""
            }

            // When the stage has no roles, the role row is hidden and any earlier sourceRole value
            // is kept.
            if (role?.sourceRoleList == null || (role?.sourceRoleList?.size ?: 0) <= 0) {
                findViewById<Group>(R.id.groupTypeRole).apply {
                    visibility = View.GONE
                }
                return
            }

            // Otherwise the first role of the new stage is preselected.
            val bean = role?.sourceRoleList!![0]
            updateSelectRole(0, bean)
        } catch (e: Exception) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results without data leave every selection as it was.
        if (resultCode != RESULT_OK) {
            return
        }

        data ?: return

        when (requestCode) {
            REQUEST_TYPE_IDENITY -> {
                // Both indices default to 0 when the picker sends none.
                val scope = data.getIntExtra("scope", 0)
                if (operationCustomerBean.signCustomerInfo?.projectScopeType
                        == 1) {
                    updateScopeAndRole(
                            scope,
                            data.getIntExtra("role", 0)
                    )
                    // The role row is shown here even if updateScopeAndRole hid it a moment
                    // earlier because the stage had no roles.
                    findViewById<Group>(R.id.groupTypeRole).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    updateScopeAndRole(scope)
                    findViewById<Group>(R.id.groupTypeRole).apply {
                        visibility = View.GONE
                    }
                }
            }
            REQUEST_PROJECT_TYPE -> {
                // Any exception inside the following try, including a missing choice, stops the
                // remaining updates without a message.
                val choice = data.getParcelableExtra<SingleItemBean>("single_choice")
                try {
                    operationCustomerBean.signCustomerInfo?.projectScope = choice.id
                    val bean = ProjectCreateUtil.findProjectCreateBean(choice.id, scopeList)
                    // When the chosen id is not in the tree, the type defaults to 1, whereas
                    // showProjectScope defaults a missing type to 3.
                    operationCustomerBean.signCustomerInfo?.projectScopeType = bean?.type ?: 1
                    findViewById<TextView>(R.id.txtProjectTypeValue).apply {
                        text = choice.name
                    }
                    findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                        text = when (operationCustomerBean.signCustomerInfo?.projectScopeType) {
                            1 -> {
                                getKeyString(getString(R.string.project_type_stage) + "*", false)
                            }
                            2 -> {
                                getKeyString(getString(R.string.project_business_category) + "*", false)
                            }
                            3 -> {
                                getKeyString(getString(R.string.project_business_category) + "*", false)
                            }
                            else -> {
                                ""
                            }
                        }
                    }
                    if (operationCustomerBean.signCustomerInfo?.projectScopeType
                            == 1) {
                        findViewById<Group>(R.id.groupTypeIdentity).apply {
                            visibility = View.VISIBLE
                        }
                        findViewById<Group>(R.id.groupTypeRole).apply {
                            visibility = View.VISIBLE
                        }
                        // Changing the scope resets category, stage and role to the first entries
                        // of the new scope, so earlier picks under the old scope are dropped.
                        updateScopeAndRole(0, 0)
                    } else {
                        findViewById<Group>(R.id.groupTypeIdentity).apply {
                            visibility = View.VISIBLE
                        }
                        findViewById<Group>(R.id.groupTypeRole).apply {
                            visibility = View.GONE
                        }
                        updateScopeAndRole(0)
                    }
                } catch (e: Exception) {

                }
            }
            REQUEST_CUSTOMER_TYPE -> {
                // This branch has no try, so it reads the choice directly from the extra.
                val choice = data.getParcelableExtra<SingleItemBean>("single_choice")
                findViewById<TextView>(R.id.txtCustomerStatusValue).apply {
                    text = choice.name
                }
                operationCustomerBean.signCustomerInfo?.statusId = choice.id
            }
            else -> {

            }
        }
    }

}
