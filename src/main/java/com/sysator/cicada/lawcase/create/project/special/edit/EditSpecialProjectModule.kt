/*
 * Loads the case-type options and sends project updates through two services made once for each
 * module instance. Both requests run the same reactive chain: RetryFilterFun retries the request,
 * a mapping function turns the response into the result, SchedulersTransformer sets the threads,
 * and the caller's subscriber gets the outcome. For an update, the fields of a ProjectUpdateBean
 * are flattened into one string-keyed map. Members go in a nested map inside it.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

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

class EditSpecialProjectModule : EditSpecialProjectContract.Module {
    private val toolsService = ServiceFactory.create(ToolsService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * The request takes no arguments. HttpBodyFun turns the response into a ProjectCreateListBean
     * before it reaches the subscriber.
     */
    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        toolsService
                .loadCaseType()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Nullable text fields are sent as "" and a null category as 0, so those keys carry a value
     * instead of null.
     */
    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>) {
        projectService
                .updateProject(object : HashMap<String, Any?>() {

                    init {
                        put("name", projectUpdateBean.caseCreateTempBean.name ?: "")
                        put("project_id", projectUpdateBean.id)
                        put("project_reason", projectUpdateBean.caseCreateTempBean.summary ?: "")
                        put("project_category", projectUpdateBean.caseCreateTempBean.projectCategory ?: 0)
                        put("source_role_id", projectUpdateBean.caseCreateTempBean.roleId
                                ?: "")
                        put("trial_stage_id", projectUpdateBean.caseCreateTempBean.trialStageId
                                ?: "")
                        put("show_range", projectUpdateBean.caseCreateTempBean.visibleRange
                                ?: "")
                        put("email", projectUpdateBean.caseCreateTempBean.email ?: "")
                        put("address", projectUpdateBean.caseCreateTempBean.address ?: "")

                        // A dotted date such as the pattern "yyyy.MM.dd" is sent as "yyyy-MM-dd".
                        // A null time becomes "".
                        val startTime = projectUpdateBean.caseCreateTempBean.startTime
                                ?.replace(".", "-") ?: ""
                        put("contract_date", startTime)
                        val endTime = projectUpdateBean.caseCreateTempBean.endTime
                                ?.replace(".", "-") ?: ""
                        put("expired_date", endTime)
                        put("server_range", projectUpdateBean.caseCreateTempBean.serviceRange
                                ?: "")
                        // This changes the bean in place: when the case number has a non-empty id,
                        // its content is cleared before sending. An entry without an id keeps its
                        // content.
                        val caseNumberInfo = projectUpdateBean.caseCreateTempBean.caseNumberInfo
                        caseNumberInfo?.let {
                            if (it.id.isNullOrEmpty()) {
                            } else {
                                it.content = null
                            }
                        }
                        put("case_number_info", caseNumberInfo)
                        put("priority_level", projectUpdateBean.caseCreateTempBean.priority)
                        // For labels and organizations only the ids are sent, not the whole
                        // objects.
                        put("label_ids", projectUpdateBean.caseCreateTempBean.groups.map { it.id })
                        put("project_scope", projectUpdateBean.projectScope)
                        put("org_ids", projectUpdateBean.caseCreateTempBean.orgInfo.map { it.id })
                        put("opposite_infos", projectUpdateBean.caseCreateTempBean.oppositeInfos)
                        put("custom_infos", projectUpdateBean.caseCreateTempBean.customInfos)
                        put("permission_infos", projectUpdateBean.caseCreateTempBean.permissionInfos)
                        put("description", projectUpdateBean.caseCreateTempBean.description
                                ?: "")
                        put("customer_infos", projectUpdateBean.customerInformationsBean)
                        // The three member roles are nested under member_infos, each as the id
                        // list returned by the bean's getter.
                        put("member_infos", object : HashMap<String, Any?>() {
                            init {
                                put("case_lawyer", projectUpdateBean.caseCreateTempBean.getCaseSourcesIds())
                                put("main_members", projectUpdateBean.caseCreateTempBean.getMainMembersIds())
                                put("pro_members", projectUpdateBean.caseCreateTempBean.getProMembersIds())
                            }
                        })
                    }
                } as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
