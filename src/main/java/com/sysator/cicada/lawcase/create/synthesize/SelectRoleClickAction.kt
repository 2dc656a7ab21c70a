/*
 * A click handler for the role field. It acts only when the adapter's activity is a
 * CreateLitigationSpecialCounselorProjectActivity; for any other activity the click does nothing.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View

import com.sysator.cicada.bean.ProjectStageTrail
import com.sysator.cicada.utils.ToastUtils

class SelectRoleClickAction(private val stageTrail: ProjectStageTrail?, private val adapter: CreateSynthesizeAdapter) : (View) -> Unit {
    override fun invoke(p1: View) {
        if (adapter.activity is CreateLitigationSpecialCounselorProjectActivity) {
            //选择业务类型和审级之后再选择
            if (stageTrail == null || stageTrail.sourceRoleList.isNullOrEmpty()) {
                ToastUtils.showToast("请选择业务类型和审理阶段")
                return
            } else {
                (adapter.activity as CreateLitigationSpecialCounselorProjectActivity).showSelectRoleDialog(adapter.roleIndex, stageTrail.sourceRoleList)
            }
        }
    }

}
