/*
 * Holds a judge's role and name as read-only values.
 */
package com.sysator.cicada.tools.bigdata.cases.content

class Judge(val role: String, val name: String)
