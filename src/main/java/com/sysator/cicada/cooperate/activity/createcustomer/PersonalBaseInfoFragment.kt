/*
 * Fragment holding the personal-customer form. initView sets the name label with
 * getKeyString(false), adds the emoji filter to the name field, and restores that label whenever
 * the name field gains focus. A caller asks checkSubmitEnable whether submitting is allowed, calls
 * updatePersonalError to redraw the label with getKeyString(true), and calls updatePersonInfo to
 * copy the four fields into a CreateCustomerBean. Every method looks its views up through
 * requireView, so none may run before the fragment's view is created or after it is destroyed.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.getKeyString
import com.sysator.cicada.tools.customer.CreateCustomerBean

class PersonalBaseInfoFragment : BaseFragment() {

    companion object {
        fun newInstance() =
            PersonalBaseInfoFragment().apply {
                // The arguments bundle is created empty, so the fragment reads no arguments.
                arguments = Bundle().apply {

                }
            }
    }

    override fun getLayoutId(): Int = R.layout.fragment_personal_base_info

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvPersonalNameKey).text =
            getString(R.string.person_name_valid_flag).getKeyString(false)
        requireView().findViewById<EditText>(R.id.etPersonalName).addDisableEmojiFilter()
        // Focusing the name field brings back the label text set in initView, replacing the error
        // form that updatePersonalError may have set.
        requireView().findViewById<EditText>(R.id.etPersonalName).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextView>(R.id.tvPersonalNameKey).text =
                    getString(R.string.person_name_valid_flag).getKeyString(false)
            }
        }
    }

    /**
     * 判断当前按钮是否可用 (个人)
     * @return 按钮可用状态
     */
    fun checkSubmitEnable(): Boolean {
        // Only the name field is checked; whitespace-only text still counts as filled.
        return requireView().findViewById<EditText>(R.id.etPersonalName).text.isNullOrEmpty().not()
    }

    /**
     * 个人报错信息
     */
    fun updatePersonalError() {
        requireView().findViewById<TextView>(R.id.tvPersonalNameKey).text =
            getString(R.string.person_name_valid_flag).getKeyString(true)
    }

    /**
     * 个人客户填写信息
     * @param createCustomerBean 新建客户信息中转站
     */
    fun updatePersonInfo(createCustomerBean: CreateCustomerBean) {
        // Each field's text is copied as typed, so an empty field is stored as an empty string
        // rather than null.
        createCustomerBean.name = requireView().findViewById<EditText>(R.id.etPersonalName).text.toString()
        createCustomerBean.personIDCard = requireView().findViewById<EditText>(R.id.etIDCardNumber).text.toString()
        createCustomerBean.email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
        createCustomerBean.personAddress = requireView().findViewById<EditText>(R.id.etRegisterAddress).text.toString()
    }

}
