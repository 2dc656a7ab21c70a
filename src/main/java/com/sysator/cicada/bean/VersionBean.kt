package com.sysator.cicada.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Latest app version from the update check; cached as JSON in prefs "update"/"version".
 */
@Parcelize
data class VersionBean(
    var versionCode: Int = 0,
    var versionName: String? = null,
    var versionDescription: String? = null,
    var isForceUpdate: Boolean = false,
    var updateUrl: String? = null
) : Parcelable
