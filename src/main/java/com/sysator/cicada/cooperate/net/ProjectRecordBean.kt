/*
 * Holds one project record and derives its display data from it: type label, type icon, background
 * colour, and priority icon and text. The icon and colour follow projectScopeType, and the
 * priority values compare level with ProjectPriority. Every getter recomputes its value from the
 * current fields each time it is read.
 */
package com.sysator.cicada.cooperate.net

import android.graphics.Color
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.create.ProjectPriority

data class ProjectRecordBean(
    val cooperate: Int = 0,//是否协作组用户
    val follow: Int = 0,//是否关注此事务(1:关注；2:取消关注）
    val level: Int = 1,
    val projectDesc: String = "",//事务说明
    val projectId: String,
    val projectName: String,
    val projectType: String,
    var projectScopeName: String,
    var projectScopeType: Int = 1,
    var linkStatus:Int = 0,
    val projectSn: String = "",
    val projectStatus: Int? = null
) {

    /**
     * The cooperate and follow fields default to 0, which matches neither the YES nor the NO
     * constants below.
     */
    companion object {
        const val COOPERATE_YES = 1//是协作组用户
        const val COOPERATE_NO = 2// 不是协作组用户

        //关注
        const val FOLLOW_YES = 1
        const val FOLLOW_NO = 2
    }

    val projectTypeName: String
        get() = projectScopeName

    /**
     * Types 1 to 5 each get their own icon. Any other value, including 6, gets the last icon.
     */
    val projectIcon: Int
        get() = when (projectScopeType) {
            1 -> {
                R.mipmap.icon_flag_project_type_minshi
            }
            2 -> {
                R.mipmap.icon_flag_project_type_xingshi
            }
            3 -> {
                R.mipmap.icon_flag_project_type_xingzheng
            }
            4 -> {
                R.mipmap.icon_flag_project_type_zhuanxiang
            }
            5 -> {
                R.mipmap.icon_flag_project_type_falvguwen
            }
            else -> {
                R.mipmap.icon_flag_project_type_qita
            }
        }

    /**
     * Only EMERGENT gives the serious icon; IMPORTANT and every other level share the normal one.
     */
    val priorityIcon: Int
        get() = when {
            level == ProjectPriority.IMPORTANT.value -> {
                R.mipmap.icon_flag_project_critical_normal
            }
            level == ProjectPriority.EMERGENT.value -> {
                R.mipmap.icon_flag_project_critical_serious
            }
            else -> {
                R.mipmap.icon_flag_project_critical_normal
            }
        }

    val priorityString: String
        get() = when (level) {
            ProjectPriority.IMPORTANT.value -> {
                "紧急"
            }
            ProjectPriority.EMERGENT.value -> {
                "非常紧急"
            }
            else -> {
                "普通"
            }
        }

    /**
     * Unlike projectIcon, type 6 has its own colour here. Values outside 1 to 6 fall back to type
     * 1's colour, so projectScopeType 0 gets type 1's colour together with the last icon.
     */
    val projectColor: Int
        get() = when (projectScopeType) {
            1 -> Color.parseColor("#FFE6F8FD")
            2 -> Color.parseColor("#FFFDE9EF")
            3 -> Color.parseColor("#FFFDF3E6")
            4 -> Color.parseColor("#FFEEF0FB")
            5 -> Color.parseColor("#FFE6F9F7")
            6 -> Color.parseColor("#FFE7F1FD")
            else -> Color.parseColor("#FFE6F8FD")
        }

}
