/*
 * Models a contact that Gson decodes from JSON, where each SerializedName and its alternate keys
 * map onto one field, and that is passed between Android components as a Parcelable. The parcel
 * carries no keys, so writeToParcel and the Parcel constructor must keep the same field order, and
 * CREATOR builds through that constructor. Identity rests on id alone, and index supplies
 * NewSideBar's indexable value.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.view.NewSideBar

data class ContactBean(
    val id: String = "",
    @field:SerializedName(value = "username", alternate = arrayOf("name"))
    val name: String = "",
    @field:SerializedName("usergroup")
    var group: Int = 0,
    val source: Int = 0,
    @field:SerializedName(value = "headimage", alternate = arrayOf("headerurl"))
    var avatar: String? = null,
    var phone: String = "",
    @field:SerializedName("sparephone")
    var sparePhone: String? = "",
    val address: String? = "",
    var birthday: String? = "",
    @field:SerializedName("headcolor")
    val colorFlag: Int = 0,
    @field:SerializedName(value = "createtime", alternate = arrayOf("createdate"))
    val createTime: String = "",
    var index: String = "",
    @field:SerializedName("deletable")
    val canDelete: Boolean = false,
    @field:SerializedName("editable")
    val canEdit: Boolean = false,
    @field:SerializedName("group_editable")
    val groupEditable: Boolean = false,
    @field:SerializedName("show_usergroup")
    var showGroup: Boolean = false,
    @field:SerializedName(value = "tag", alternate = arrayOf("label"))
    var tags: ArrayList<String> = arrayListOf(),
    @field:SerializedName("relative_cases")
    val projects: ArrayList<ProjectBean> = arrayListOf()
) : NewSideBar.Indexable<String>, Parcelable {
    /**
     * Reads values in the order writeToParcel writes them; booleans come back as non-zero ints,
     * and each list begins with its element count.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,

        ArrayList<String>().apply {
            // The count read first decides how many strings follow; a count of 0 leaves tags
            // empty.
            repeat(parcel.readInt()){
                this.add(parcel.readString())
            }
        },
        ArrayList<ProjectBean>().apply {
            repeat(parcel.readInt()){
                // Resolves each ProjectBean entry with this class's class loader.
                this.add(parcel.readParcelable(ContactBean::class.java.classLoader))
            }
        }

    ) {
    }

    override fun getIndexable(): String = index

    /**
     * Only id is compared, in place of data-class equality over all fields; a non-ContactBean
     * gives a null id and so false.
     */
    override fun equals(other: Any?): Boolean = id == (other as? ContactBean)?.id

    /**
     * Hashes id alone to stay consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * Copies id, name, avatar and colorFlag into a MemberBean, passing null as its fourth
     * argument.
     */
    fun toMember(): MemberBean = MemberBean(this.id, this.name, this.avatar, null, this.colorFlag)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(group)
        parcel.writeInt(source)
        parcel.writeString(avatar)
        parcel.writeString(phone)
        parcel.writeString(sparePhone)
        parcel.writeString(address)
        parcel.writeString(birthday)
        parcel.writeInt(colorFlag)
        parcel.writeString(createTime)
        parcel.writeString(index)
        // Booleans are stored as 1 or 0 and decoded with != 0.
        parcel.writeInt(if (canDelete) 1 else 0)
        parcel.writeInt(if (canEdit) 1 else 0)
        parcel.writeInt(if (groupEditable) 1 else 0)
        parcel.writeInt(if (showGroup) 1 else 0)

        // The size prefix tells the reader how many entries follow.
        parcel.writeInt(tags.size)
        tags.forEach {
            parcel.writeString(it)
        }

        parcel.writeInt(projects.size)
        projects.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactBean>{
        override fun createFromParcel(parcel: Parcel): ContactBean {
            return ContactBean(parcel)
        }

        override fun newArray(size: Int): Array<ContactBean?> {
            return arrayOfNulls(size)
        }
    }
}
