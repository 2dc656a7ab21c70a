/*
 * Opens the custom field editor for the given field bean and child position, with the flag
 * argument set to true, using request code 9 so the calling activity can match the returned
 * result.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

internal class ChildCustomFieldClick(private val fields: CustomFieldBean, private val adapter: CreateSpecialAdapter, private val childPosition: Int): Function1<@ParameterName(name = "it") View, Unit> {
    override fun invoke(p1: View) {
        (adapter.mContext as BaseActivity).startActivityWithTransition(CustomFieldsActivity.newInstance(adapter.mContext!!, true, fields, childPosition), 9)
    }

}
