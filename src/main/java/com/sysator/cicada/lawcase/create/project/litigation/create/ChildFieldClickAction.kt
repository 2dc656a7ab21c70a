/*
 * Opens CustomFieldsActivity for one custom-field row on click, with request code 9.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

/**
 * The adapter's mContext must be a BaseActivity, or the cast in invoke throws.
 */
class ChildFieldClickAction(val fields: CustomFieldBean, val adapter: CreateLitigationAdapter, val childPosition: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        (adapter.mContext as BaseActivity).startActivityWithTransition(CustomFieldsActivity.newInstance(adapter.mContext, true, fields, childPosition), 9)
    }

}
