/*
 * Saves what the user typed into one organization field of the new-customer form once that field
 * loses focus. The field is identified by comparing et with the views found by id under thisApply,
 * and the trimmed text of v is written to the matching property of adapter.customerBean. Email
 * goes onto customerBean itself, and every other field goes onto its organizationSearchBean. If et
 * matches none of the ids, nothing is saved.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.R

/**新建客户的焦点变化监听器*/
class CustomerEditTextFocusListener(
        private val thisApply: EditText,

        /**创建客户适配器*/
        private val adapter: CreateCustomerAdapter,

        /**是否设置数据*/
        private val isSetText: Boolean,
        private val et: EditText
) : View.OnFocusChangeListener {

    /**
     * Gaining focus does nothing; input is saved only when focus leaves a field, so text that is
     * still being typed is not written.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            //失去焦点时，保存输入内容
            when (et) {
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue) -> {
                    // If organizationSearchBean is null, this block is skipped and the typed value
                    // is not stored anywhere.
                    adapter.customerBean.organizationSearchBean?.apply {
                        // The text is read from v, not from et, and the cast throws if v is null
                        // or is not an EditText.
                        regist_mobile = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        address = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        oper_name = (v as EditText).editableText.toString().trim()
                    }
                }
                // Email is written even when organizationSearchBean is null.
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue) -> {
                    adapter.customerBean.email = (v as EditText).editableText.toString().trim()
                }
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        credit_no = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        regist_capi = (v as EditText).editableText.toString().trim()
                    }
                }
                // There is no else branch, so a field whose id matches none of these is ignored.
                thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        scope = (v as EditText).editableText.toString().trim()
                    }
                }
            }
        }
    }
}
