/*
 * Gson model of a legal document's content response, mapping JSON keys such as directories, attrs,
 * titles, segments and is_notify onto properties with other names.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.google.gson.annotations.SerializedName

/**
 * body has no SerializedName annotation, so Gson reads it from the JSON key body.
 */
class ContentResponse(@SerializedName("directories")
                      val directory: ArrayList<Directory>,

                      //总标题
                      @SerializedName("attrs")
                      val attribute: Attribute,
                      //每段内容
                      val body: ArrayList<Paragraph>,
                      @SerializedName("titles")
                      //章节标题
                      val description: ArrayList<Segment>,
                      @SerializedName("segments")
                      val segment: Segment,
                      @SerializedName("is_notify")
                      var isNotify: Boolean = false)
