/*
 * One suggestion entry, holding an identifier and its display text.
 */
package com.sysator.cicada.tools.bigdata.cases.search

class AssoWord(val id: String, val word: String)
