/*
 * Holds one system configuration entry. Only configValue can change, and the class is Serializable
 * so it can be passed in Intents or Bundles.
 */
package com.sysator.cicada.bean

import java.io.Serializable

data class SysConfigVO(
    val code: String,
    val configDescription: String,
    val configKey: String,
    val configName: String,
    val configType: String,
    var configValue: String,
    val id: String,
    val model: String,
    val modelName: String,
    val owner: String
) : Serializable
