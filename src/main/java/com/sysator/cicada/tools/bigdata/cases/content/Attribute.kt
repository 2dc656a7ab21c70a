/*
 * Gson-mapped base attributes of a case, with most fields renamed from snake_case JSON keys such
 * as case_no or judgement_date. Judges, panel, date, court, office, uuid, result and related cases
 * are declared nullable, so readers must expect them missing; office keeps its name-to-strings
 * entries in JSON order through LinkedHashMap.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.bigdata.cases.document.RelatedDoc

class Attribute(val reason: String, @SerializedName("case_no") val caseNumber: String, @SerializedName("main_judge") val chiefJudge: String?, val panel: String?, @SerializedName("other_judges") val otherJudges: Array<Judge>?, @SerializedName("txt_title") val title: String, @SerializedName("case_type") val caseType: String, @SerializedName("judgement_type") val judgementType: String, @SerializedName("judgement_date") val date: String?, @SerializedName("court_name") val court: String?, val office: LinkedHashMap<String, Array<String>>?, @SerializedName("case_uuid") val uuid: String?, @SerializedName("judge_result") val judgeResult: String?, @SerializedName("related_case") val relatedCase: Array<RelatedDoc>?)
