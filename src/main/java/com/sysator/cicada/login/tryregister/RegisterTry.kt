/*
 * Gson model for the trial-registration QR code and contact phone.
 */
package com.sysator.cicada.login.tryregister

import com.google.gson.annotations.SerializedName

data class RegisterTry(
    @SerializedName("qr_code")
    val qrcode: String,
    @SerializedName("phone")
    val phone: String
)
