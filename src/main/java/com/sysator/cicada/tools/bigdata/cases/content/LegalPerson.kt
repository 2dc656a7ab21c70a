package com.sysator.cicada.tools.bigdata.cases.content

/**
 * A party of the case; only the name is shown.
 */
class LegalPerson(val name: String)
