/*
 * Acts as the focus-loss handler for the organization fields of the customer form. It works out
 * which field it was built for by checking `et`, then stores the trimmed text in
 * adapter.customerInfoBean. Most fields go into that bean's organizationSearchBean.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.R

/**
 * Copies the trimmed text of an organization field into the customer bean once the field loses focus.
 */
class CreateOrEditCustomerAdapterEditTextFocusListener(
    private val thisApply: EditText,
    private val adapter: CreateOrEditCustomerAdapter,
    private val isSetText: Boolean,
    private val et: EditText
) : View.OnFocusChangeListener {

    /**
     * The branch is picked by comparing `et` with each field found inside thisApply, but the saved
     * text is read from `v`, cast to EditText; a `v` that is not an EditText throws
     * ClassCastException.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Saving happens only when focus is lost, so text in a field that still has focus is not
        // yet in the bean.
        if (!hasFocus) {
            // Only the first matching branch runs; if `et` matches none of the seven ids, nothing
            // is stored.
            if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue)) {
                val organizationSearchBean =
                    adapter.customerInfoBean.organizationSearchBean
                // The ?. call skips the write when organizationSearchBean is null, so the typed
                // value is dropped without any error.
                organizationSearchBean?.regist_mobile = (v as EditText).editableText.toString().trim()
            } else if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue)) {
                val organizationSearchBean =
                    adapter.customerInfoBean.organizationSearchBean
                organizationSearchBean?.address = (v as EditText).editableText.toString().trim()
            } else if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue)) {
                val organizationSearchBean =
                    adapter.customerInfoBean.organizationSearchBean
                organizationSearchBean?.oper_name = (v as EditText).editableText.toString().trim()
            } else if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue)) {
                // Email is set on customerInfoBean itself, so unlike the other fields it is stored
                // even when organizationSearchBean is null.
                adapter.customerInfoBean.email = (v as EditText).editableText.toString().trim()
            } else if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue)) {
                val organizationSearchBean =
                    adapter.customerInfoBean.organizationSearchBean
                organizationSearchBean?.credit_no = (v as EditText).editableText.toString().trim()
            } else if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue)) {
                val organizationSearchBean =
                    adapter.customerInfoBean.organizationSearchBean
                organizationSearchBean?.regist_capi = (v as EditText).editableText.toString().trim()
            } else if (et == thisApply.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue)) {
                val organizationSearchBean =
                    adapter.customerInfoBean.organizationSearchBean
                organizationSearchBean?.scope = (v as EditText).editableText.toString().trim()
            }
        }
    }
}
