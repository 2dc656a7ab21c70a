/*
 * Gson maps the snake_case keys onto these fields; the presenter displays lawName and lawClause.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import com.google.gson.annotations.SerializedName

class Law(
    @SerializedName("law_name") val lawName: String,
    @SerializedName("item_id") val id: String,
    @SerializedName("law_clause") val lawClause: String, val text: String?
)
