/*
 * Ties the custom field screen's module, presenter and view roles to the shared MVP base
 * interfaces, adding nothing.
 */
package com.sysator.cicada.lawcase.create.project.customfields

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

interface CustomFieldsContract {

    interface Module : BaseModule

    interface Presenter : BasePresenter

    interface View : BaseView
}
