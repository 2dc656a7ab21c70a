package com.sysator.cicada.tools.bigdata.cases.content

/**
 * One section of a judgment: its title and its (key, value) rows.
 */
data class ContentResult(val name: String, val values: List<Pair<String, String>>)
