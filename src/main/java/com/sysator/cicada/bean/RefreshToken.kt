/*
 * Holds an OAuth-style token response whose snake_case JSON keys Gson maps onto these properties,
 * and passes it between Android components as a Parcelable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and the CREATOR companion hands
 * unparcelling to that constructor.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RefreshToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Int,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("scope") val scope: String,
    @SerializedName("token_type") val tokenType: String
) : Parcelable {

    /**
     * Each non-null assertion throws if a string slot holds null, but writeToParcel only ever
     * writes these non-null properties, so a matching parcel never triggers it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeInt(expiresIn)
        parcel.writeString(refreshToken)
        parcel.writeString(scope)
        parcel.writeString(tokenType)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RefreshToken> {
        override fun createFromParcel(parcel: Parcel): RefreshToken = RefreshToken(parcel)

        override fun newArray(size: Int): Array<RefreshToken?> = arrayOfNulls(size)
    }
}
