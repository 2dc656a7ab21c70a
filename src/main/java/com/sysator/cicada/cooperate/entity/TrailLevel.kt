/*
 * Groups a scope, type, stage and role into one immutable value whose equality and hash use all
 * four fields.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.ProjectStageTrail

data class TrailLevel(val scope: ProjectCreateBean,
                      val type: CategoryChild,
                      val stage: ProjectStageTrail,
                      val role: IdentificationBean)
