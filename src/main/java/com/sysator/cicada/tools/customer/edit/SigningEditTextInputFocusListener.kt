/*
 * On losing focus, copies an EditText's trimmed text into the adapter's customer bean, using the
 * signing layout's ids to decide which field it fills. The field is chosen by matching et against
 * each id looked up under root. The text comes from the view argument. Apart from email, every
 * target is a property of organizationSearchBean, and those writes are skipped when it is null.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R

/**
 * A simple [View.OnFocusChangeListener] that stores the trimmed text of an EditText
 * in the customer bean when the EditText loses its focus.
 */
internal class SigningEditTextInputFocusListener(
    private val root: EditText,
    private val adapter: EditCustomerAdapter,
    private val isSetText: Boolean,
    private val et: EditText
) : View.OnFocusChangeListener {


    /**
     * Gaining focus is ignored; only losing it commits the current text to the bean.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            // The first matching id wins; an et that matches none of the ids changes nothing. view
            // must be a non-null EditText or the cast fails.
            when {
                et == root.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoPhoneValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        // Trimming turns " 123 " into "123", and an all-space entry into an empty
                        // string.
                        regist_mobile = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoAddressValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        address = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoLawPersonValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        oper_name = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editSignCustomerOrganizationInfoEmailValue) -> {
                    // Unlike the other branches, email is set on the customer bean directly, so no
                    // organizationSearchBean is needed for it to be saved.
                    adapter.customerBean.run {
                        email = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        credit_no = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoRegisteredCapitalValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        regist_capi = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoBusinessScopeValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        scope = (view as EditText).editableText.toString().trim()
                    }
                }
            }
        }
    }
}
