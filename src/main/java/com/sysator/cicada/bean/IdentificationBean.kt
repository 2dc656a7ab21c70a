package com.sysator.cicada.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A principal role ("委托身份") of a trial stage.
 */
@Parcelize
data class IdentificationBean(
    var id: String? = null,
    var name: String? = null
) : Parcelable
