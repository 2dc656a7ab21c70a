/*
 * Handles a tap on a custom field row by opening CustomFieldsActivity through the hosting
 * BaseActivity with request code 9. It passes true, the field bean and the row position.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity

/**
 * 具体字段点击事件
 * @property fields CustomFieldBean
 * @property adapter EditLitigationAdapter
 * @property childPosition Int
 * @constructor
 */
class EditLitigationAdapterFieldClick(
        private val fields: CustomFieldBean,
        private val adapter: EditLitigationAdapter,
        private val childPosition: Int) : Function1<View, Unit> {

    /**
     * Throws ClassCastException if the adapter's mContext is not a BaseActivity.
     */
    override fun invoke(p1: View) {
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
