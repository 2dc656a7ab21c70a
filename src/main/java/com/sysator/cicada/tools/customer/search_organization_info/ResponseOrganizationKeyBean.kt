/*
 * Paged keyword-search response: the total count as text, plus that page's Data items.
 */
package com.sysator.cicada.tools.customer.search_organization_info

data class ResponseOrganizationKeyBean(
        val count: String,
        val data: List<Data>
)
