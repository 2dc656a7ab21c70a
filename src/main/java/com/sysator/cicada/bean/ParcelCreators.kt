package com.sysator.cicada.bean

import android.os.Parcelable

/** The CREATOR that @Parcelize generates, which Kotlin source cannot name as X.CREATOR. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelCreator(): Parcelable.Creator<T> =
        T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
