/*
 * Sends network requests for editing a litigation project, and for case types and organization
 * data. Each method turns beans into request values, calls a service proxy, retries through
 * RetryFilterFun, maps the response with HttpCodeBooleanFun or HttpBodyFun, and applies
 * SchedulersTransformer. It then subscribes the caller's subscriber, so all results and errors
 * reach the presenter. The only state is the two service proxies, created once per module
 * instance.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.subscribers.DisposableSubscriber

class EditLitigationProjectModule : EditLitigationProjectContract.Module {

    /**
     * Handles the organization upload and the case-type lookup.
     */
    private val service: ToolsService
            = ServiceFactory.create(ToolsService::class.java)
    /**
     * Handles the project update.
     */
    private val service1: ProjectService
            = ServiceFactory.create(ProjectService::class.java)

    override fun updateBusinessInfo(
        projectUpdateBean: ProjectUpdateBean,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // The request body is an anonymous HashMap filled in its init block. The later cast to
        // HashMap<String, Any> is not checked at runtime because of generic erasure, so null
        // values such as a missing case_number_info or priority stay in the map as they are.
        service1.updateProject(object : HashMap<String, Any?>() {

            init {
                // Null text fields become an empty string and a null category becomes 0, so these
                // keys are always sent with a non-null value.
                put("name", projectUpdateBean.caseCreateTempBean.name ?: "")
                put("project_id", projectUpdateBean.id)
                put("project_reason", projectUpdateBean.caseCreateTempBean.summary ?: "")
                put("project_category", projectUpdateBean.caseCreateTempBean.projectCategory ?: 0)
                put("source_role_id", projectUpdateBean.caseCreateTempBean.roleId ?: "")
                put("trial_stage_id", projectUpdateBean.caseCreateTempBean.trialStageId ?: "")
                put("show_range", projectUpdateBean.caseCreateTempBean.visibleRange ?: "")
                put("email", projectUpdateBean.caseCreateTempBean.email ?: "")
                put("address", projectUpdateBean.caseCreateTempBean.address ?: "")
                put("subject_matter", projectUpdateBean.caseCreateTempBean.subjectMatter ?: "")
                // A date typed as yyyy.MM.dd is sent as yyyy-MM-dd. A null date becomes an empty
                // string.
                put("contract_date", projectUpdateBean.caseCreateTempBean.startTime?.replace(".", "-") ?: "")
                put("expired_date", projectUpdateBean.caseCreateTempBean.endTime?.replace(".", "-") ?: "")
                put("server_range", projectUpdateBean.caseCreateTempBean.serviceRange ?: "")
                // apply changes the caller's caseNumberInfo object itself, not a copy. After this
                // call, an entry with a non-empty id has no content left in the bean.
                put("case_number_info",
                    projectUpdateBean.caseCreateTempBean.caseNumberInfo?.apply {

                        // When an id exists, only the id is sent. When the id is null or empty,
                        // the typed content is kept.
                        if (!id.isNullOrEmpty()) {

                            content = null
                        }
                    })
                put("priority_level", projectUpdateBean.caseCreateTempBean.priority)
                // Only the ids of the selected groups and organizations are sent, as lists. Empty
                // selections give empty lists.
                put("label_ids", projectUpdateBean.caseCreateTempBean.groups.map { it.id })
                put("project_scope", projectUpdateBean.projectScope)
                put("org_ids", projectUpdateBean.caseCreateTempBean.orgInfo.map { it.id })
                put("opposite_infos", projectUpdateBean.caseCreateTempBean.oppositeInfos)
                put("custom_infos", projectUpdateBean.caseCreateTempBean.customInfos)
                put("permission_infos", projectUpdateBean.caseCreateTempBean.permissionInfos)
                // These customer beans have already been edited by the presenter. It clears
                // organization data for customers of type "2".
                put("customer_infos", projectUpdateBean.customerInformationsBean)
                put("description", projectUpdateBean.caseCreateTempBean.description ?: "")
                // Member ids are nested under one key, split into case source lawyers, main
                // members and pro members, using the bean's own getters.
                put("member_infos", object : HashMap<String, Any?>() {

                    init {
                        put("case_lawyer", projectUpdateBean.caseCreateTempBean.getCaseSourcesIds())
                        put("main_members", projectUpdateBean.caseCreateTempBean.getMainMembersIds())
                        put("pro_members", projectUpdateBean.caseCreateTempBean.getProMembersIds())
                    }
                })
            }
        } as HashMap<String, Any>).retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun uploadOrganizationInfo(
        oSB: OrganizationSearchBean,
        subscriber: DisposableSubscriberAdapter<Data>
    ) {
        // Every field of the organization search result is passed as it is, including nulls. The
        // response body is mapped to Data for the subscriber.
        service.requestAddEnterpriseInfo(hashMapOf<String, Any?>(
            "customer_id" to oSB.customer_id,
            "enterprise_name" to oSB.name,
            "address" to oSB.address,
            "oper_name" to oSB.oper_name,
            "credit_no" to oSB.credit_no,
            "regist_capi" to oSB.regist_capi,
            "scope" to oSB.scope,
            "regist_mobile" to oSB.regist_mobile
        ) as HashMap<String, Any>)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Calls the tools service without arguments. HttpBodyFun maps the body to the
     * ProjectCreateListBean that the view shows as project scope.
     */
    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        service.loadCaseType()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
