/*
 * Gson model of one piece of text.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.google.gson.annotations.SerializedName

/**
 * Gson fills content from either the key txt or the key text.
 */
class Segment(@SerializedName(value = "txt", alternate = ["text"])
              val content: String)
