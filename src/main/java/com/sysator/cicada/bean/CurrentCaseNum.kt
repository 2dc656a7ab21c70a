/*
 * Holds a name, prefix, suffix and integer value read from JSON, and makes them Parcelable. The
 * nullable value travels as a presence flag then the number, so reading takes three strings, the
 * flag, and the number only when the flag is non-zero.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CurrentCaseNum(
  @SerializedName("name")
  val name: String? = "",
  @SerializedName("prefix")
  val prefix: String? = "",
  @SerializedName("suffix")
  var suffix: String? = "",
  @SerializedName("value")
  val value: Int? = 0
) : Parcelable {
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    if (parcel.readInt() != 0) {
     parcel.readInt()
    } else {
      null
    })

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
    parcel.writeString(prefix)
    parcel.writeString(suffix)
    // For value 7 this writes 1 then 7; for null it writes only 0, read as absent.
    parcel.writeInt(
      value?.let {
        parcel.writeInt(1)
        it
      } ?: 0
    )
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<CurrentCaseNum> {
    override fun createFromParcel(parcel: Parcel): CurrentCaseNum {
      return CurrentCaseNum(parcel)
    }

    override fun newArray(size: Int): Array<CurrentCaseNum?> {
      return arrayOfNulls(size)
    }
  }


}
