/*
 * Opens CustomFieldsActivity for one custom field and its child position through
 * BaseActivity.startActivityWithTransition with code 9. If mContext is not a BaseActivity, the
 * cast throws.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

class CustomFieldClickAction(private val fields: CustomFieldBean, private val adapter: CreateAdviserAdapter, private val childPosition: Int): (View) -> Unit {

    override operator fun invoke(view: View) {
        (adapter.mContext as BaseActivity).startActivityWithTransition(CustomFieldsActivity.newInstance(adapter.mContext, true, fields, childPosition), 9)
    }
}
