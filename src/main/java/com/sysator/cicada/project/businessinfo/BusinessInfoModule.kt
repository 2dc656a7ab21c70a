/*
 * Flattens a ProjectUpdateBean into the key/value body for ProjectService.updateProject and runs
 * the request as a reactive stream. RetryFilterFun handles retries, HttpCodeBooleanFun turns the
 * response into a Boolean, and SchedulersTransformer sets the threads before the caller's
 * subscriber gets the outcome.
 */
package com.sysator.cicada.project.businessinfo

import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class BusinessInfoModule : BusinessInfoContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    /**
     * Nothing is returned; the request starts on subscribe, and its result or error reaches only
     * the given subscriber.
     */
    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>) {
        // The body is a HashMap subclass filled in its init block. The cast to HashMap<String,
        // Any> is unchecked at runtime, so null values still get through.
        service.updateProject(object : HashMap<String, Any?>() {
            init {
                this["project_id"] = projectUpdateBean.id
                this["project_scope"] = projectUpdateBean.projectScope
                // Optional text fields are sent as an empty string when null, rather than being
                // left out.
                this["project_reason"] = projectUpdateBean.caseCreateTempBean.summary ?: ""
                this["name"] = projectUpdateBean.caseCreateTempBean.name ?: ""
                // The category string is parsed to Int, and a null category sends 0. A non-numeric
                // value makes toInt throw before any request is made.
                this["project_category"] = projectUpdateBean.caseCreateTempBean.projectCategory?.toInt() ?: 0
                this["source_role_id"] = projectUpdateBean.caseCreateTempBean.roleId ?: ""
                this["show_range"] = projectUpdateBean.caseCreateTempBean.visibleRange ?: ""
                this["main_member"] = projectUpdateBean.caseCreateTempBean.mainMemberList
                this["pro_members"] = projectUpdateBean.caseCreateTempBean.memberList
                this["case_lawyer"] = projectUpdateBean.caseCreateTempBean.sourceLawyers
                this["email"] = projectUpdateBean.caseCreateTempBean.email ?: ""
                this["address"] = projectUpdateBean.caseCreateTempBean.address ?: ""
                // Each dot becomes a dash, so a.b.c is sent as a-b-c, and a null value is sent as
                // an empty string.
                this["contract_date"] = projectUpdateBean.caseCreateTempBean.startTime?.replace(".", "-") ?: ""
                this["expired_date"] = projectUpdateBean.caseCreateTempBean.endTime?.replace(".", "-") ?: ""
                this["server_range"] = projectUpdateBean.caseCreateTempBean.serviceRange ?: ""
                this["case_number"] = projectUpdateBean.caseCreateTempBean.caseNumberInfo
                this["priority_level"] = projectUpdateBean.caseCreateTempBean.priority
                // Only the ids of the label and org objects are sent; an empty list gives an empty
                // id list.
                this["label_ids"] = projectUpdateBean.caseCreateTempBean.groupTemp.map { b ->
                    b.id
                }
                this["org_ids"] = projectUpdateBean.caseCreateTempBean.orgInfo.map { b ->
                    b.id
                }
                this["permission_infos"] = projectUpdateBean.caseCreateTempBean.permissionInfos
                this["opposite_infos"] = projectUpdateBean.caseCreateTempBean.oppositeInfos
                this["custom_infos"] = projectUpdateBean.caseCreateTempBean.customInfos

                // The three member lists are sent again under member_infos, here with the key
                // main_members instead of the top-level main_member.
                this["member_infos"] = object : HashMap<String, Any?>() {
                    init {
                        this["case_lawyer"] = projectUpdateBean.caseCreateTempBean.sourceLawyers
                        this["main_members"] = projectUpdateBean.caseCreateTempBean.mainMemberList
                        this["pro_members"] = projectUpdateBean.caseCreateTempBean.memberList
                    }
                }
            }
        } as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
