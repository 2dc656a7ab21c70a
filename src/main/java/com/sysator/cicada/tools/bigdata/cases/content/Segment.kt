/*
 * One body section; the presenter treats a null label as empty and shows each txt line.
 */
package com.sysator.cicada.tools.bigdata.cases.content

class Segment(val txt: Array<String>, val label: String?)
