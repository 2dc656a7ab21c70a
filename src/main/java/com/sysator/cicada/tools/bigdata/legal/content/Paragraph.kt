package com.sysator.cicada.tools.bigdata.legal.content

import com.google.gson.annotations.SerializedName

/**
 * One paragraph of a regulation's body, as HTML; id matches the Directory entry that points at it.
 */
class Paragraph(
    @SerializedName(value = "item_id", alternate = ["id"])
    val id: String,
    val text: String
)
