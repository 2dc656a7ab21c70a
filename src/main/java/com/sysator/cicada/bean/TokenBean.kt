/*
 * Holds a token response that Gson fills from the JSON keys named in SerializedName, plus a
 * clientLogo field that has no JSON key, and passes it between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must handle the fields in exactly the same order,
 * because a Parcel is read back in sequence with no field names. Each list is written as its size
 * followed by its elements. The nullable userInfo is written as a 0/1 flag, followed by its
 * content only when the flag is 1.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor;
 * Gson can use it, and keys missing from the JSON keep these defaults.
 */
data class TokenBean(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("aud")
    val aud: ArrayList<String> = ArrayList(),
    @SerializedName("clientId")
    val clientId: String = "",
    @SerializedName("exp")
    val exp: Double = 0.0,
    @SerializedName("expires_in")
    val expireTime: Int = 0,
    @SerializedName("iat")
    val iat: Double = 0.0,
    @SerializedName("iss")
    val iss: String = "",
    @SerializedName("jti")
    val jti: String = "",
    @SerializedName("nbf")
    val nbf: Double = 0.0,
    @SerializedName("refresh_token")
    var refreshToken: String = "",
    @SerializedName("scope")
    val scope: ArrayList<String> = ArrayList(),
    @SerializedName("sources")
    val sources: ArrayList<Source> = ArrayList(),
    @SerializedName("sub")
    val sub: String = "",
    @SerializedName("token_type")
    var tokenType: String = "",
    @SerializedName("user_info")
    val userInfo: UserInfo? = null,
    var clientLogo: String = ""
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TokenBean> = Creator()
    }

    class Creator : Parcelable.Creator<TokenBean> {
        /**
         * The readString()!! calls rely on writeToParcel only ever writing non-null Kotlin
         * Strings.
         */
        override fun createFromParcel(parcel: Parcel): TokenBean {
            val accessToken = parcel.readString()!!
            // Each list is read as a count followed by that many items; for example, aud ["a","b"]
            // comes back from 2, "a", "b".
            val audSize = parcel.readInt()
            val aud = ArrayList<String>(audSize)
            var i = 0
            while (i < audSize) {
                aud.add(i, parcel.readString()!!)
                i++
            }
            val clientId = parcel.readString()!!
            val exp = parcel.readDouble()
            val expireTime = parcel.readInt()
            val iat = parcel.readDouble()
            val iss = parcel.readString()!!
            val jti = parcel.readString()!!
            val nbf = parcel.readDouble()
            val refreshToken = parcel.readString()!!
            val scopeSize = parcel.readInt()
            val scope = ArrayList<String>(scopeSize)
            i = 0
            while (i < scopeSize) {
                scope.add(i, parcel.readString()!!)
                i++
            }
            val sourcesSize = parcel.readInt()
            val sources = ArrayList<Source>(sourcesSize)
            i = 0
            while (i < sourcesSize) {
                // Source items carry no null flag, so each one is read straight through
                // Source.CREATOR.
                sources.add(i, Source.CREATOR.createFromParcel(parcel))
                i++
            }
            val sub = parcel.readString()!!
            val tokenType = parcel.readString()!!
            var userInfo: UserInfo? = null
            val hasUserInfo = parcel.readInt()
            // A flag of 0 means userInfo was null when written, so nothing more is read for it
            // here.
            if (hasUserInfo != 0) {
                userInfo = parcelCreator<UserInfo>().createFromParcel(parcel)
            }
            val clientLogo = parcel.readString()!!
            // The first three arguments are positional and the rest are named, so they must stay
            // in the constructor's declared order.
            return TokenBean(
                accessToken,
                aud,
                clientId,
                exp = exp,
                expireTime = expireTime,
                iat = iat,
                iss = iss,
                jti = jti,
                nbf = nbf,
                refreshToken = refreshToken,
                scope = scope,
                sources = sources,
                sub = sub,
                tokenType = tokenType,
                userInfo = userInfo,
                clientLogo = clientLogo
            )
        }

        override fun newArray(size: Int): Array<TokenBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeInt(aud.size)
        for (i in aud.indices) {
            parcel.writeString(aud[i])
        }
        parcel.writeString(clientId)
        parcel.writeDouble(exp)
        parcel.writeInt(expireTime)
        parcel.writeDouble(iat)
        parcel.writeString(iss)
        parcel.writeString(jti)
        parcel.writeDouble(nbf)
        parcel.writeString(refreshToken)
        parcel.writeInt(scope.size)
        for (i in scope.indices) {
            parcel.writeString(scope[i])
        }
        parcel.writeInt(sources.size)
        for (i in sources.indices) {
            sources[i].writeToParcel(parcel, 0)
        }
        parcel.writeString(sub)
        parcel.writeString(tokenType)
        // Writes the presence flag before the content so that createFromParcel knows whether to
        // read a UserInfo.
        if (userInfo != null) {
            parcel.writeInt(1)
            userInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // clientLogo is written last, matching the final read in createFromParcel.
        parcel.writeString(clientLogo)
    }
}
