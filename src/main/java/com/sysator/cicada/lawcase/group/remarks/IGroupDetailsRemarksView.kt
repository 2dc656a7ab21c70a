/*
 * View contract: receives a loaded label's details so it can display them.
 */
package com.sysator.cicada.lawcase.group.remarks

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.lawcase.group.select.GroupBean

interface IGroupDetailsRemarksView : BaseView {
    fun requestProjectInfo(projectBean: GroupBean)
}
