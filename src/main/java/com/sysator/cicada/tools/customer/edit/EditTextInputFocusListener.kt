/*
 * When the watched field loses focus, copies its trimmed text into one field of the adapter's
 * customer bean. The target field is chosen by which layout id the constructor's et matches under
 * root. Most targets live in organizationSearchBean, so their values are dropped while that is
 * null. The text is read from the view passed in, not from et, so the listener should be attached
 * to the same EditText given as et.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R

/**
 * A simple [View.OnFocusChangeListener] that stores the trimmed text of an EditText
 * in the customer bean when the EditText loses its focus.
 */
internal class EditTextInputFocusListener(
    private val root: EditText,
    private val adapter: EditCustomerAdapter,
    private val isSetText: Boolean,
    private val et: EditText
) : View.OnFocusChangeListener {


    /**
     * Saving happens only on the focus-lost transition, so edits reach the bean only after focus
     * moves away.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            // Branches are tried top to bottom and the first id match wins; if et matches no id,
            // nothing is stored. The cast throws unless view is a non-null EditText.
            when {
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        // Example: "  abc  " is stored as "abc", and a blank field stores an empty
                        // string rather than null.
                        regist_mobile = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        address = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        oper_name = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue) -> {
                    // Email is written to the customer bean itself, so it is kept even when
                    // organizationSearchBean is null.
                    adapter.customerBean.run {
                        email = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        credit_no = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        regist_capi = (view as EditText).editableText.toString().trim()
                    }
                }
                et == root.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue) -> {
                    adapter.customerBean.organizationSearchBean?.run {
                        scope = (view as EditText).editableText.toString().trim()
                    }
                }
            }
        }
    }
}
