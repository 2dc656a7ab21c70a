/*
 * Sends project edits, member changes and label bindings through ProjectService, and reads project
 * details and member lists back. Each call runs the same RxJava chain: retry with RetryFilterFun,
 * map the reply with HttpCodeBooleanFun or HttpBodyFun, apply SchedulersTransformer, then
 * subscribe the caller's DisposableSubscriber. Results reach callers only through that subscriber,
 * since every method returns Unit. The detail fetch is the one multi-step path: it rebuilds groups
 * from groupTemp and, when projectScope is set, makes a second queryType request to fill in type.
 */
package com.sysator.cicada.project.more

import com.sysator.cicada.bean.MoreProBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.bean.QueryProjectTypeBean
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.service.ProjectService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

internal class ProjectMoreModule : ProjectMoreContract.Module {

    /**
     * Created once per module instance and shared by every request method below.
     */
    private val projectService: ProjectService = ServiceFactory.create(ProjectService::class.java)

    override fun updateProject(projectUpdateBean: ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>) {
        // The payload is an anonymous HashMap subclass filled in its init block. Nullable text
        // fields fall back to "" and project_category falls back to 0, so each of these keys is
        // always present even when the form left it empty.
        projectService.updateProject(
                object : HashMap<String, Any>() {
                    init {
                        put("project_id", projectUpdateBean.id)
                        put("project_scope", projectUpdateBean.projectScope)
                        put("project_reason", projectUpdateBean.caseCreateTempBean.summary ?: "")
                        put("name", projectUpdateBean.caseCreateTempBean.name ?: "")
                        // A null category is sent as 0, and toInt() runs only when the value is
                        // non-null.
                        put("project_category", projectUpdateBean.caseCreateTempBean.projectCategory?.toInt() //工作类型
                                ?: 0)
                        put("source_role_id", projectUpdateBean.caseCreateTempBean.roleId ?: "")
                        put("show_range", projectUpdateBean.caseCreateTempBean.visibleRange ?: "")
                        put("main_member", projectUpdateBean.caseCreateTempBean.mainMemberList)
                        put("pro_members", projectUpdateBean.caseCreateTempBean.memberList)
                        put("case_lawyer", projectUpdateBean.caseCreateTempBean.sourceLawyers)
                        put("email", projectUpdateBean.caseCreateTempBean.email ?: "")
                        put("address", projectUpdateBean.caseCreateTempBean.address ?: "")
                        // Each dot becomes a hyphen, so a dotted value such as 1.2.3 is sent as
                        // 1-2-3; a null date is sent as "".
                        put("contract_date", projectUpdateBean.caseCreateTempBean.startTime?.replace(".", "-")
                                ?: "")
                        put("expired_date", projectUpdateBean.caseCreateTempBean.endTime?.replace(".", "-")
                                ?: "")
                        put("server_range", projectUpdateBean.caseCreateTempBean.serviceRange ?: "")
                        put("case_number", projectUpdateBean.caseCreateTempBean.customNumber ?: "")

                        put("priority_level", projectUpdateBean.caseCreateTempBean.priority)
                        // Only the ids of the selected groups and organisations are sent, not the
                        // whole objects.
                        put("label_ids", projectUpdateBean.caseCreateTempBean.groupTemp.map { it.id })
                        put("org_ids", projectUpdateBean.caseCreateTempBean.orgInfo.map { it.id })

                        put("permission_infos", projectUpdateBean.caseCreateTempBean.permissionInfos)
                        put("opposite_infos", projectUpdateBean.caseCreateTempBean.oppositeInfos)
                        put("custom_infos", projectUpdateBean.caseCreateTempBean.customInfos)

                        // The three member lists are sent again inside member_infos, here under
                        // the plural key main_members while the top-level key is main_member.
                        put("member_infos", object : HashMap<String, Any>() {
                            init {
                                put("case_lawyer", projectUpdateBean.caseCreateTempBean.sourceLawyers)
                                put("main_members", projectUpdateBean.caseCreateTempBean.mainMemberList)
                                put("pro_members", projectUpdateBean.caseCreateTempBean.memberList)
                            }
                        })
                    }
                }
        )
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getProjectDetail(projectId: String, subscriber: DisposableSubscriber<ProjectDetailBean>) {
        projectService.getProjectDetail(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    // Clearing groups before the refill keeps entries from piling up if the same
                    // detail object is mapped again; each GroupBean copies only the id and name of
                    // a groupTemp entry.
                    it.groups.clear()
                    it.groups.addAll(it.groupTemp.map { group -> GroupBean(group.id, group.name) })
                    return@map it
                }
                .flatMap { detail: ProjectDetailBean ->
                    if (detail.projectScope != null) {
                        // The second request runs only for a non-null scope. Its errors are turned
                        // into the unchanged detail by onErrorReturnItem after retries run out, so
                        // a failed type lookup still delivers the detail, just without type.
                        return@flatMap projectService.queryType(QueryProjectTypeBean.create(detail.projectScope
                                ?: ""))
                                .map(HttpBodyFun())
                                .map(ApiRequestWrapFun())
                                .retryWhen(RetryFilterFun())
                                .map {
                                    // Only the first match's type is used, and an empty result
                                    // leaves detail.type as it was.
                                    if (it.isNotEmpty()) detail.type = it.get(0).type
                                    detail
                                }
                                .onErrorReturnItem(detail)
                    }
                    // With no scope there is nothing to look up, so the detail is emitted as it
                    // is.
                    return@flatMap Flowable.just(detail)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The response body is passed to the subscriber as a MoreProBean with no further changes.
     */
    override fun getMemberList(id: String, subscriber: DisposableSubscriber<MoreProBean>) {
        projectService.getMemberList(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The role and the member ids go together in one map, so a single call covers one role at a
     * time.
     */
    override fun updateMemberList(projectId: String, memberRole: Int, members: List<String>, subscriber: DisposableSubscriber<Boolean>) {
        projectService.updateMemberList(hashMapOf("project_id" to projectId, "member_role" to memberRole, "members" to members))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Only the group ids are sent, under the same label_ids key that updateProject uses.
     */
    override fun bindGroups(id: String, groups: ArrayList<GroupBean>, subscriber: DisposableSubscriber<Boolean>) {
        projectService.bindProjectGroup(hashMapOf("project_id" to id, "label_ids" to groups.map { it.id }))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
