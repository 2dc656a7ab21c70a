/*
 * Gson-mapped case detail: attributes from "api_base_attrs", text segments, optional "law_cases"
 * laws, legal persons and a mutable notify flag defaulting false.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import com.google.gson.annotations.SerializedName

class CaseContentResponse(@SerializedName("api_base_attrs") val attrs: Attribute, val segments: ArrayList<Segment>, @SerializedName("law_cases") val laws: Array<Law>?, @SerializedName("is_notify") var isNotify: Boolean = false, val legalperson: Array<LegalPerson>?)
