/*
 * Holds a single Long value named sec, immutable.
 */
package com.sysator.cicada.tools.bigdata.cases.content

class JudgementDate(
        val sec: Long)
