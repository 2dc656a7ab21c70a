/*
 * Opens the custom-field screen for one field when its row is clicked. It builds the intent from
 * the field bean, the flag true and childPosition, then launches it with the number 9 through the
 * adapter's context. That context must be a non-null BaseActivity, or the cast or the !! throws.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

/*
 * 自定义字段点击监听
 */
class CustomFieldItemClick(
        private val fields: CustomFieldBean,
        private val adapter: EditAdviserAdapter,
        private val childPosition: Int
) : (View) -> Unit {
    override fun invoke(it: View) {

        (adapter.mContext as BaseActivity).startActivityWithTransition(
                CustomFieldsActivity.newInstance(
                        adapter.mContext!!,
                        true,
                        fields,
                        childPosition
                ), 9
        )

    }
}
