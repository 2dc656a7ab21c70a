/*
 * Gives a list of OrganizationDetailBeanItem entries its own class name.
 */
package com.sysator.cicada.tools.customer.search_organization_info

class OrganizationDetailBean : ArrayList<OrganizationDetailBeanItem>()
