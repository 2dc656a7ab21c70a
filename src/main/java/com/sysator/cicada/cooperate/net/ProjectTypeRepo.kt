/*
 * Caches the project-type tree fetched by ToolsService.loadCaseType in a single process-wide
 * object and answers classification and name lookups against that cache. Three loaders fill the
 * shared projectTypeList: a fire-and-forget initializer, a variant that pushes the list to a
 * caller's subscriber through SchedulersTransformer, and one that hands back a Flowable. Every
 * lookup only reads the cache, so until a loader has stored data they return defaults such as "",
 * null, false or TYPE_XINGSHI. Nested lookups walk scope, then identificationBeen, then
 * trailStageLIst, then sourceRoleList, matching by id.
 */
package com.sysator.cicada.cooperate.net

import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.cooperate.entity.ProjectTrailLevelDetail
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber

object ProjectTypeRepo {
    /**
     * Detail-type codes; their order matters, because isLawSuitCase treats every code below
     * TYPE_ZHUANXIANG (1 to 3) as litigation.
     */
    const val TYPE_MINSHI = 1
    const val TYPE_XINGSHI = 2
    const val TYPE_XINGZHENG = 3
    const val TYPE_ZHUANXIANG = 4
    const val TYPE_FALVGUWEN = 5
    const val TYPE_QITA = 6

    val toolsService by lazy {
        ServiceFactory.create(ToolsService::class.java)
    }
    /**
     * Subscriptions started by the loaders accumulate here; nothing in this object disposes of
     * them.
     */
    private var compositeDisposable = CompositeDisposable()

    private var projectTypeList: ArrayList<ProjectCreateBean>? = null

    fun tryInitProjectType() {
        if (projectTypeList == null) {
            // A request is made only while the cache is empty; errors are printed and leave the
            // cache null, so a later call asks again.
            compositeDisposable.addAll(toolsService.loadCaseType()
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun<ProjectCreateListBean>())
                    .subscribe({
                        projectTypeList = it.data!!
                    }, Throwable::printStackTrace))
        }
    }

    fun loadProjectTypeList(subscriber: DisposableSubscriber<ArrayList<ProjectCreateBean>>) {
        Flowable.create<ArrayList<ProjectCreateBean>>({ emitter ->
            if (projectTypeList == null) {
                compositeDisposable.addAll(toolsService.loadCaseType()
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun<ProjectCreateListBean>())
                        .subscribe({
                            // Missing or empty data is neither cached nor emitted, so the cache
                            // stays null.
                            if (it?.data?.isNotEmpty() == true) {
                                projectTypeList = it.data
                                it.data?.apply {
                                    emitter.onNext(this)
                                }
                            }
                        }, Throwable::printStackTrace))
            } else {
                // On a cache hit, the cached list is emitted at once, before onComplete.
                emitter.onNext(projectTypeList!!)
            }
            emitter.onComplete()
        }, BackpressureStrategy.ERROR)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * No retry is applied here, and the cache is written only when the returned Flowable is
     * subscribed and a response arrives.
     */
    fun loadProjectTypeListSync(): Flowable<ArrayList<ProjectCreateBean>> {
        return if (projectTypeList == null) {
            toolsService.loadCaseType()
                    .map(HttpBodyFun<ProjectCreateListBean>())
                    .map { projectTypeBean ->
                        projectTypeList = projectTypeBean.data!!
                        projectTypeBean.data
                    }
        } else {
            Flowable.just(projectTypeList!!)
        }
    }

    /**
     * Compares the raw code: 3 gives true, 4 gives false, and null gives false.
     */
    fun isLawSuitCase(projectScopeType: Int?): Boolean {
        // < 4，表示民事、刑事、行政
        return projectScopeType != null && projectScopeType < TYPE_ZHUANXIANG
    }

    /**
     * 若找不到，默认是刑事类型
     */
    private fun fetchDetailTypeByScopeId(projectScope: String?): Int {
        // An unknown or null scope id falls back to TYPE_XINGSHI (2).
        return projectTypeList?.find { it.id == projectScope }?.detailType ?: TYPE_XINGSHI
    }

    /**
     * The null check makes these return false before the cache loads, even though the fallback
     * alone would report a criminal case.
     */
    fun isCrimeCase(projectScope: String?) = projectTypeList != null && fetchDetailTypeByScopeId(projectScope) == TYPE_XINGSHI

    fun isLawSuitCase(projectScope: String?) = projectTypeList != null && fetchDetailTypeByScopeId(projectScope) < TYPE_ZHUANXIANG

    fun isAdviserCase(projectScopeType: Int) = projectScopeType == TYPE_FALVGUWEN

    fun isOtherCase(projectScopeType: Int) = projectScopeType == TYPE_QITA

    /**
     * Tells "not loaded", which returns "其他", apart from "loaded but id absent", which returns "".
     */
    fun findScopeTypeName(scopeID: String): String =
            if (projectTypeList == null) "其他" else
                projectTypeList?.find { it.id == scopeID }?.name ?: ""

    /**
     * 如果没有找到，默认归类为刑事案件
     */
    fun mapScopeToInt(scopeID: String): Int =
            if (projectTypeList == null) TYPE_XINGSHI else
                fetchDetailTypeByScopeId(scopeID)

    /**
     * Returns a pruned copy of the matching scope: its identificationBeen holds only the matched
     * reason, that reason's trailStageLIst holds only the matched stage, and that stage's
     * sourceRoleList holds only the matched role.
     */
    fun mapTrail2ProjectCreateBean(trailLevel: ProjectTrailLevelDetail):
            ProjectCreateBean? = projectTypeList?.let {
        val reason = it.find { it.id == trailLevel.businessScopeId }
        val m = reason?.identificationBeen?.find { it.id == trailLevel.reasonId }
        val detail = m?.trailStageLIst?.find { it.id == trailLevel.trialStageId }
        val detailIden = detail?.sourceRoleList?.find { it.id == trailLevel.principalIdentityId }

        // If the stage or the role is not found, null passes through run and the whole result is
        // null.
        if (detail == null) {
            null
        } else {
            if (detailIden != null)
                m?.copy(trailStageLIst = arrayListOf(detail.copy(sourceRoleList = arrayListOf(detailIden))))
            else null
        }?.run {
            reason?.copy(identificationBeen = arrayListOf(this))
        }
    }

    /**
     * Returns null if the cache, the scope or its category list is missing.
     */
    fun getDefaultCategory(projectScope: String) =
            projectTypeList?.find { it.id == projectScope }?.identificationBeen?.firstOrNull()

    /**
     * 将 categoryId 映射成名称
     */
    fun mapCategoryToName(scopeID: String, categoryId: String): String =
            projectTypeList?.let {
                // "Not loaded" and "id not found" both yield "".
                it.find { it.id == scopeID }?.identificationBeen?.find {
                    it.id == categoryId
                }?.name ?: ""
            } ?: ""

    /**
     * 根据 projectType 和 entrustedMatter 在当前projectTypeList中查询出名称
     */
    fun mapReasonToName(projectType: String?, entrustedMatter: String?): String =
            projectTypeList?.let {
                it.find { it.id == projectType }?.identificationBeen?.find {
                    it.id == entrustedMatter
                }?.name ?: ""
            } ?: ""

    /**
     * 查找当前CategoryChild
     */
    fun findCategory(projectType: String?, entrustedMatter: String?): CategoryChild? =
            projectTypeList?.let {
                // Returns the CategoryChild itself, or null when any level is missing.
                it.find {
                    it.id == projectType
                }?.identificationBeen?.find {
                    it.id == entrustedMatter
                }
            }
}
