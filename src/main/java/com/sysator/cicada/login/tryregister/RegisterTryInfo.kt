/*
 * Gson wrapper for the top-level reg_trial_info object of the JSON.
 */
package com.sysator.cicada.login.tryregister

import com.google.gson.annotations.SerializedName

data class RegisterTryInfo(
    @SerializedName("reg_trial_info")
    val info: RegisterTry
)
