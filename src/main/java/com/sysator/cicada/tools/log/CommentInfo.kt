/*
 * Gson target pairing a comment total with its comment list; either defaults when its key is
 * absent.
 */
package com.sysator.cicada.tools.log

import com.google.gson.annotations.SerializedName

data class CommentInfo(@SerializedName("total") var commentCount: Int = 0,
                       @SerializedName("comment_info") val comments: ArrayList<Comment> = ArrayList())
