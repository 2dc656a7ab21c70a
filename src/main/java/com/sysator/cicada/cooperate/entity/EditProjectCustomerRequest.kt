/*
 * Carries the customers and opposite parties of one project.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class EditProjectCustomerRequest {
    var oppositeParty: ArrayList<String>? = null
    var customers: ArrayList<String>? = null
    var projectId: String? = null

    /**
     * Unlike the nullable fields, this one always has a value and defaults to 1.
     */
    var confirmConflict: Int = 1
}
