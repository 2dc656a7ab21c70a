/*
 * Gson model of one directory entry, reading item_id, text and level_date into id, content and
 * level.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.google.gson.annotations.SerializedName

class Directory(@SerializedName("item_id")
                val id: String,
                @SerializedName("text")
                val content: String,
                @SerializedName("level_date")
                val level: String)
