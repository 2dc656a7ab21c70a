/*
 * Holds an OrganizationMemberService built by ServiceFactory for the read-only member list; it has
 * no other members.
 */
package com.sysator.cicada.member.show

import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.member.OrganizationMemberService

/**
 * 项目成员组
 */
class ProjectMemberNoOperationModule : ProjectMemberNoOperationContract.Module {

    private val service: OrganizationMemberService = ServiceFactory.create(OrganizationMemberService::class.java)

}
