/*
 * Looks up entries in a nested project-setup tree by id: scope beans hold categories, categories
 * hold stage/trail entries, and stages hold roles. Each finder takes the parent found by the
 * previous one, so callers walk the tree from the top down. A null parent, a null list or an
 * unmatched id all give null, so a miss at any level passes null down the chain instead of
 * throwing.
 */
package com.sysator.cicada.utils

import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectStageTrail

class ProjectCreateUtil {
  companion object {
    /**
     * Matching uses ==, so the first entry with an equal id wins when ids repeat, and a null id
     * matches only an entry whose id is null.
     */
    fun findProjectCreateBean(id: String?, list: ProjectCreateListBean?): ProjectCreateBean? {
      val index = list?.data?.indexOfFirst { it.id == id } ?: return null
      if (index == -1) return null
      return list.data?.get(index)
    }

    fun findProjectTypeBean(id: String?, list: ArrayList<ProjectCreateBean>?): ProjectCreateBean? {
      val index = list?.indexOfFirst { it.id == id } ?: return null
      if (index == -1) return null
      return list[index]
    }

    fun findProjectCategory(id: String?, projectCreateBean: ProjectCreateBean?): CategoryChild? {
      val index = projectCreateBean?.identificationBeen?.indexOfFirst { it.id == id } ?: return null
      if (index == -1) return null
      return projectCreateBean.identificationBeen?.get(index)
    }

    fun findStageAndTrail(id: String?, categoryChild: CategoryChild?): ProjectStageTrail? {
      val index = categoryChild?.trailStageLIst?.indexOfFirst { it.id == id } ?: return null
      if (index == -1) return null
      return categoryChild.trailStageLIst?.get(index)
    }

    /**
     * Finds scope, then category, then stage. A scope id with no match returns null at the first
     * step, and the next two steps then return null too.
     */
    fun getProjectCreateTrialStageBean(projectScope: String?, projectCategory: String?, trialStage: String?,
                                       scopeList: ProjectCreateListBean?): ProjectStageTrail? =
      findStageAndTrail(trialStage, findProjectCategory(projectCategory, findProjectCreateBean(projectScope, scopeList)))

    fun findRole(id: String?, stageTrail: ProjectStageTrail?): IdentificationBean? {
      val index = stageTrail?.sourceRoleList?.indexOfFirst { it.id == id } ?: return null
      if (index == -1) return null
      return stageTrail.sourceRoleList?.get(index)
    }

    /**
     * index is null when the bean or its list is null. Null never equals -1, so that case also
     * returns null, and a missing list looks the same as a miss.
     */
    fun findProjectCategoryIndex(id: String?, projectCreateBean: ProjectCreateBean?): Int? {
      val index = projectCreateBean?.identificationBeen?.indexOfFirst { it.id == id }
      return if (index == -1) null else index
    }

    fun findStageAndTrailIndex(id: String?, categoryChild: CategoryChild?): Int? {
      val index = categoryChild?.trailStageLIst?.indexOfFirst { it.id == id }
      return if (index == -1) null else index
    }

    fun findRoleIndex(id: String?, stageTrail: ProjectStageTrail?): Int? {
      val index = stageTrail?.sourceRoleList?.indexOfFirst { it.id == id }
      return if (index == -1) null else index
    }
  }
}
