/*
 * Holds one account's profile and permission flags as read from JSON, with each property bound to
 * its JSON key through Gson's SerializedName, and is Parcelable so a whole instance can be passed
 * between Android components in an Intent or Bundle. The only derived value, isVisitor, is read
 * from the firmId and orgId fields.
 */
package com.sysator.cicada.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.math.BigDecimal

/**
 * Parcelize generates the parcel code from the primary-constructor properties alone, so isVisitor
 * is never written to the parcel and is recomputed after unparcelling. Attributes and Authority
 * must themselves be types that parcelling supports.
 */
@Parcelize
data class UserInfo(

        @SerializedName("accountId")
        val accountId: String,
        @SerializedName("accountNonExpired")
        val accountNonExpired: Boolean,
        @SerializedName("accountNonLocked")
        val accountNonLocked: Boolean,
        @SerializedName("attributes")
        val attributes: Attributes,
        @SerializedName("authorities")
        val authorities: List<Authority>,
        @SerializedName("bookStatus")
        val bookStatus: Int,
        @SerializedName("credentialsNonExpired")
        val credentialsNonExpired: Boolean,
        @SerializedName("defaultIcon")
        val defaultIcon: Boolean,
        @SerializedName("enabled")
        val enabled: Boolean,
        @SerializedName("firmId")
        val firmId: String,
        @SerializedName("firstLogin")
        val firstLogin: Boolean,
        @SerializedName("headColor")
        val headColor: Int,
        @SerializedName("headImage")
        val headImage: String,
        @SerializedName("helpOpenId")
        val helpOpenId: String,
        @SerializedName("hourlyWage")
        val hourlyWage: BigDecimal,
        @SerializedName("isCooperate")
        val isCooperate: Boolean,
        @SerializedName("isBigDataUser")
        val isBigDataUser: Boolean,
        @SerializedName("isSuper")
        val isSuper: Boolean,
        @SerializedName("isTimingAdmin")
        val isTimingAdmin: Boolean,
        @SerializedName("isTrial")
        val isTrial: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("orgName")
        val orgName: String,
        @SerializedName("orgId")
        val orgId: String,
        @SerializedName("password")
        val password: String,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("position")
        val position: String,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("scanAllProject")
        val scanAllProject: Boolean,
        @SerializedName("userId")
        val userId: String,
        @SerializedName("username")
        val username: String,
        @SerializedName("workforce")
        val workforce: Boolean,
        @SerializedName("expireDate")
        val expireDate: String
) : Parcelable {

	// A visitor belongs to neither a firm nor an organisation.
	val isVisitor: Boolean get() {
		// Both ids are compared as exact strings, so firmId "0" with orgId "12" gives false, and
		// "00" or " 0" would not count as zero. The getter has no backing field and evaluates on
		// every access.
		return firmId == "0" && orgId == "0"
	}

}
