/*
 * Lets the user type an organization name, searches for matching names once typing pauses, shows
 * the matches in a result card, and fills the form from the record the user picks. Typed text goes
 * through a one-second debounce to presenter.searchOrganizationName. The presenter calls back
 * updateOrganizationList, which shows the card and feeds the adapter. Tapping a match calls
 * loadOrganizationDetail, and its result comes back through showOrganizationInfo. The host calls
 * the public helpers to test and hide the card, check the name, flag an error and copy the fields
 * into a CreateCustomerBean. Every method reads views through requireView, so none may run before
 * the fragment's view exists.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.getKeyString
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class OrganizationBaseInfoFragment : PresenterFragment<OrganizationPresenter>(), OrganizationBaseInfoContract.View {

    companion object {

        /**
         * Attaches an empty argument Bundle; none of the shown code reads any argument back.
         */
        fun newInstance(): OrganizationBaseInfoFragment {
            val args = Bundle()

            val fragment = OrganizationBaseInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until initView creates it, and every use goes through ?., so a list update that
     * arrives earlier is dropped.
     */
    private var organizationAdapter: OrganizationAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_organization_base_info
    }

    override fun initView() {
        // The label is built with getKeyString(false); updateOrgError sets the same string with
        // true, and the focus listener below restores the false form.
        requireView().findViewById<TextView>(R.id.tvOrganizationNameKey).text =
                getString(R.string.organization_name_with_valid_flag).getKeyString(false)

        requireView().findViewById<RecyclerView>(R.id.rvOrganizationList).layoutManager =
                LinearLayoutManager(context)
        organizationAdapter = OrganizationAdapter()
        // A tap asks for the full record by name, then clears the field's focus and closes the
        // keyboard. Because focus is gone, the setText calls in showOrganizationInfo do not start
        // another search.
        organizationAdapter?.setOnItemClickListener {
            presenter.loadOrganizationDetail(it.name)
            requireView().findViewById<EditText>(R.id.etOrganization).apply {
                clearFocus()
                closeInputMethod(this)
            }
            requireView().findViewById<CardView>(R.id.cardSearchResult).visibility = View.GONE
        }
        requireView().findViewById<RecyclerView>(R.id.rvOrganizationList).adapter = organizationAdapter
        requireView().findViewById<EditText>(R.id.etOrganization).addDisableEmojiFilter()

        // Search once typing has paused for a second
        RxTextView.afterTextChangeEvents(requireView().findViewById<EditText>(R.id.etOrganization))
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // debounce delivers on a background scheduler, so observeOn moves back to the
                    // main thread before any view is touched. The focus check lets only user
                    // typing search; text set in code after focus is cleared is skipped.
                    if (requireView().findViewById<EditText>(R.id.etOrganization).isFocused) {
                        // An emptied field hides the card instead of searching with an empty key.
                        // For example, deleting all the text hides the card one second later.
                        if (it.editable().isNullOrEmpty()) {
                            requireView().findViewById<CardView>(R.id.cardSearchResult).visibility = View.GONE
                            return@subscribe
                        }
                        presenter.searchOrganizationName(it.editable()?.toString() ?: "")
                    }
                }, {
                    // Errors are only printed.
                    it.printStackTrace()
                })

        // Regaining focus puts back the label from getKeyString(false), undoing the marking set by
        // updateOrgError.
        requireView().findViewById<EditText>(R.id.etOrganization).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextView>(R.id.tvOrganizationNameKey).text =
                        getString(R.string.organization_name_with_valid_flag).getKeyString(false)
            }
        }
    }

    override fun createPresenter(): OrganizationPresenter {
        return OrganizationPresenter(this, OrganizationModule())
    }

    override fun updateOrganizationList(data: List<Data>) {
        // Both branches pass the field's current text as the key along with the new list. The only
        // difference is that a hidden card is made visible first.
        if (requireView().findViewById<CardView>(R.id.cardSearchResult).visibility == View.VISIBLE) {
            organizationAdapter?.updateKeyAndData(requireView().findViewById<EditText>(R.id.etOrganization).text.toString(), data)
        } else {
            requireView().findViewById<CardView>(R.id.cardSearchResult).visibility = View.VISIBLE
            organizationAdapter?.updateKeyAndData(requireView().findViewById<EditText>(R.id.etOrganization).text.toString(), data)
        }
    }

    /**
     * Fills five fields from the loaded record. Email is not among them, so any email the user
     * typed is kept.
     */
    override fun showOrganizationInfo(t: OrganizationSearchBean) {
        requireView().findViewById<EditText>(R.id.etOrganization).setText(t.name)
        requireView().findViewById<EditText>(R.id.etLegalRepresentative).setText(t.oper_name)
        requireView().findViewById<EditText>(R.id.etUnifiedSocialCreditCode).setText(t.credit_no)
        requireView().findViewById<EditText>(R.id.etOrganizationPhoneNumber).setText(t.regist_mobile)
        requireView().findViewById<EditText>(R.id.etRegisterAddress).setText(t.address)
    }

    /**
     * Returns the card's on-screen rectangle while the card is visible and null while it is
     * hidden, so the caller gets bounds only when there is a card to compare against.
     */
    fun getPopupWindowBounds(): Rect? {
        return if (requireView().findViewById<CardView>(R.id.cardSearchResult).visibility == View.VISIBLE) {
            val rect = Rect()
            requireView().findViewById<CardView>(R.id.cardSearchResult).getGlobalVisibleRect(rect)
            rect
        } else {
            null
        }
    }

    fun hidePopupWindow() {
        requireView().findViewById<CardView>(R.id.cardSearchResult).visibility = View.GONE
    }

    /**
     * Only the organization name is checked; the other fields may be empty.
     */
    fun checkSubmitEnable(): Boolean {
        return !requireView().findViewById<EditText>(R.id.etOrganization).text.isNullOrEmpty()
    }

    fun updateOrgError() {
        requireView().findViewById<TextView>(R.id.tvOrganizationNameKey).text =
                getString(R.string.organization_name_with_valid_flag).getKeyString(true)
    }

    /**
     * Copies six fields into the bean as plain strings, so an empty field becomes "" rather than
     * null.
     */
    fun updateOrganizationInfo(createCustomerBean: CreateCustomerBean) {
        createCustomerBean.name = requireView().findViewById<EditText>(R.id.etOrganization).text.toString()
        createCustomerBean.registerLegal = requireView().findViewById<EditText>(R.id.etLegalRepresentative).text.toString()
        createCustomerBean.registerSocialCode = requireView().findViewById<EditText>(R.id.etUnifiedSocialCreditCode).text.toString()
        createCustomerBean.registerPhone = requireView().findViewById<EditText>(R.id.etOrganizationPhoneNumber).text.toString()
        createCustomerBean.email = requireView().findViewById<EditText>(R.id.etOrganizationEmail).text.toString()
        createCustomerBean.registerAddress = requireView().findViewById<EditText>(R.id.etRegisterAddress).text.toString()
    }
}
