/*
 * Saves an edited legal-adviser project and loads the case-type and project-category catalogue for
 * the edit form. Both calls are RxJava chains built on services from ServiceFactory: request,
 * retryWhen with RetryFilterFun, a map step, SchedulersTransformer, then subscription with the
 * caller's DisposableSubscriber. The update flattens a ProjectUpdateBean, mostly its
 * caseCreateTempBean, into one request map, with a nested map of member id lists.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 类描述:编辑法律顾问项目model
 */
class EditAdviserProjectModule : EditAdviserProjectContract.Module {

    /**
     * Used only by loadCaseType to fetch the catalogue.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    /**
     * Used only by updateBusinessInfo to send the project update.
     */
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * Nullable text fields fall back to "", and project_category falls back to 0, so those keys
     * always carry a value. Priority and the object fields are put as they are and may be null.
     * HttpCodeBooleanFun turns the response into the Boolean that the subscriber receives.
     */
    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>) {
        projectService.updateProject(object : HashMap<String, Any?>() {
            init {
                put("name", projectUpdateBean.caseCreateTempBean.name ?: "")
                put("project_id", projectUpdateBean.id)
                put("project_reason", projectUpdateBean.caseCreateTempBean.summary ?: "")
                put("project_category", projectUpdateBean.caseCreateTempBean.projectCategory ?: 0)
                put("source_role_id", projectUpdateBean.caseCreateTempBean.roleId ?: "")
                put("trial_stage_id", projectUpdateBean.caseCreateTempBean.trialStageId ?: "")
                put("email", projectUpdateBean.caseCreateTempBean.email ?: "")
                put("show_range", projectUpdateBean.caseCreateTempBean.visibleRange ?: "")
                put("address", projectUpdateBean.caseCreateTempBean.address ?: "")
                // Dots in the start and end dates become dashes, so a value in the form Y.M.D is
                // sent as Y-M-D. A null date is sent as "".
                put("contract_date",projectUpdateBean.caseCreateTempBean.startTime?.replace(".","-") ?: "")
                put("expired_date", projectUpdateBean.caseCreateTempBean.endTime?.replace(".","-") ?: "")
                put("server_range", projectUpdateBean.caseCreateTempBean.serviceRange ?: "")

                // A case number picked by id is sent without its free-text content
                projectUpdateBean.caseCreateTempBean.caseNumberInfo?.let {
                    // This clears content on the caller's own caseNumberInfo object, not on a
                    // copy, so the cleared value stays in the bean after the call.
                    if (!it.id.isNullOrEmpty()) {
                        it.content = null
                    }
                }
                put("case_number_info", projectUpdateBean.caseCreateTempBean.caseNumberInfo)
                put("priority_level", projectUpdateBean.caseCreateTempBean.priority)
                // Labels and organisations are sent only as id lists, so an empty selection gives
                // an empty list rather than null.
                put("label_ids", projectUpdateBean.caseCreateTempBean.groups.map { it.id })
                put("project_scope", projectUpdateBean.projectScope)
                put("org_ids", projectUpdateBean.caseCreateTempBean.orgInfo.map { it.id })
                put("opposite_infos", projectUpdateBean.caseCreateTempBean.oppositeInfos)
                put("custom_infos", projectUpdateBean.caseCreateTempBean.customInfos)
                put("description", projectUpdateBean.caseCreateTempBean.description ?: "")
                put("permission_infos", projectUpdateBean.caseCreateTempBean.permissionInfos)
                put("customer_infos", projectUpdateBean.customerInformationsBean)

                // Member roles are nested under member_infos as three id lists, built by the temp
                // bean's own getters.
                put("member_infos", object :HashMap<String,Any>() {
                    init {
                        put("case_lawyer",projectUpdateBean.caseCreateTempBean.getCaseSourcesIds())
                        put("main_members",projectUpdateBean.caseCreateTempBean.getMainMembersIds())
                        put("pro_members",projectUpdateBean.caseCreateTempBean.getProMembersIds())
                    }
                })
            }
        } as HashMap<String, Any>)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * 获取案件类型目录以及项目分类目录
     */
    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        // The catalogue request takes no arguments, so businessType does not affect what is
        // loaded. HttpBodyFun extracts the ProjectCreateListBean from the response.
        service.loadCaseType()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
