/*
 * A click handler that opens the custom fields screen for one field bean, passing true and the
 * child position, and starts it with the second argument 9 through the adapter's context cast to
 * BaseActivity.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

class CustomFieldClickAction(private val fields: CustomFieldBean, private val adapter: CreateSynthesizeAdapter, private val childPosition: Int) : (View) -> Unit {
    override fun invoke(p1: View) {
        (adapter.mContext as BaseActivity).run {
            val intent = CustomFieldsActivity.newInstance(adapter.mContext, true, fields, childPosition)
            startActivityWithTransition(intent, 9)
        }
    }

}
