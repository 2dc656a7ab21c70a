/*
 * Holds one related-document entry; isSelf is true only when is_this equals 1.
 */
package com.sysator.cicada.tools.bigdata.cases.document

class RelatedDoc(
    val id: String,
    val uuid: String,
    val title: String,
    val label: Array<String>,
    private val is_this: Int
) {
    val isSelf: Boolean
        get() = is_this == 1
}
