/*
 * Saves the signing form's organization fields into adapter.customerBean when one of them loses
 * focus, matching the signing layout's ids. et is compared with each view found by id under
 * thisApply, and the first match decides which property receives the trimmed text of v. The email
 * branch writes to customerBean directly, and the others write to organizationSearchBean, which
 * must be non-null for their values to be kept.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.R

/**
 * et alone fixes which branch runs, so if this listener were set on a different EditText, that
 * view's text would still be saved into the property chosen for et.
 */
class SigningEditTextFocusListener(
        private val thisApply: EditText,

        /**适配器*/
        private val adapter: CreateCustomerAdapter,

        /**是否设置数据*/
        private val isSetText: Boolean,
        private val et: EditText
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Gaining focus does nothing; values are saved only on focus loss.
        if (!hasFocus) {
            //失去焦点时，保存输入内容
            when (et) {
                thisApply.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoPhoneValue) -> {
                    // This is skipped, and the input lost, when organizationSearchBean is null.
                    adapter.customerBean.organizationSearchBean?.apply {
                        // The cast throws if v is null or is not an EditText.
                        regist_mobile = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoAddressValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        address = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoLawPersonValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        oper_name = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editSignCustomerOrganizationInfoEmailValue) -> {
                    // Email lives on customerBean, so it is saved even when there is no
                    // organization data.
                    adapter.customerBean.email = (v as EditText).editableText.toString().trim()
                }
                thisApply.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        credit_no = (v as EditText).editableText.toString().trim()
                    }
                }
                thisApply.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoRegisteredCapitalValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        regist_capi = (v as EditText).editableText.toString().trim()
                    }
                }
                // With no else branch, a field whose id matches none of these is ignored.
                thisApply.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoBusinessScopeValue) -> {
                    adapter.customerBean.organizationSearchBean?.apply {
                        scope = (v as EditText).editableText.toString().trim()
                    }
                }
            }
        }
    }
}
