/*
 * Sends a project update to the project service. The request carries the project id and scope at
 * the top level and an update_info map with every editable field, not only the description. The
 * request passes through retryWhen with RetryFilterFun, is mapped to a Boolean by
 * HttpCodeBooleanFun, and is composed with SchedulersTransformer before the caller's subscriber
 * receives it.
 */
package com.sysator.cicada.project.description

import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class DescriptionModule : DescriptionContract.Module {

    /**
     * Each module instance creates its own service once and reuses it for every update.
     */
    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun updateDescription(projectInfo: ProjectDetailBean, subscriber: DisposableSubscriber<Boolean>) {
        // The map is built as HashMap<String, Any?> so that null bean fields can be put in, then
        // cast to the HashMap<String, Any> type passed to the service.
        service.updateProjectDetail(hashMapOf<String, Any?>("project_id" to projectInfo.id,
                "project_scope" to projectInfo.projectScope,
                "update_info" to hashMapOf(
                        "project_reason" to projectInfo.summary,
                        "case_number" to projectInfo.customNumber,
                        "project_name" to projectInfo.name,
                        "pro_main_part_name" to projectInfo.customerName,
                        "priority_level" to projectInfo.priority,
                        "contract_money" to projectInfo.money,
                        "subject_matter" to projectInfo.subjectMatter,
                        "description" to projectInfo.description)) as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
