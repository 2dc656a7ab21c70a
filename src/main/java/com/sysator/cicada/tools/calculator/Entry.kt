/*
 * Holds one name/value string pair that can be passed between Android components as a Parcelable.
 */
package com.sysator.cicada.tools.calculator

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Entry(val name: String, val value: String) : Parcelable
