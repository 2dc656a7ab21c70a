/*
 * Opens the custom fields screen for the tapped custom-field row, passing the field bean and its
 * child position, with request code 9 so the hosting activity receives the result.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

internal class ChildCustomFieldClick(
    private val fields: CustomFieldBean,
    private val adapter: EditSpecialAdapter,
    private val childPosition: Int
) : (View) -> Unit {

    override fun invoke(it: View) {
        (adapter.mContext as BaseActivity).startActivityWithTransition(
            CustomFieldsActivity.newInstance(
                adapter.mContext,
                true,
                fields,
                childPosition
            ), 9
        )
    }

}
