/*
 * Holds one member as it arrives from JSON and travels between Android components: Gson fills the
 * primary constructor's fields from any of several key spellings, and the secondary constructor
 * merges many caller-side aliases into the same fields. Parcelable support writes the fields one
 * by one and reads them back in the same order through Creator, with child entries nested by
 * count. As InsertData it supplies the "@name " text and an encoded token for the mention editor,
 * and as NewSideBar.Indexable it is sorted by username. Equality and hashing use only id.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.sysator.at.edit.listener.InsertData
import com.sysator.at.model.FormatRange
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.view.NewSideBar
import kotlin.random.Random

/**
 * Gson reads a field under its value key or any alternate key and writes it under the value key,
 * so both snake_case and camelCase payloads land in the same property.
 */
data class MemberBean(
    @SerializedName(
        value = "id",
        alternate = ["user_id", "userId"]
    )
    var id: String = "",

    @SerializedName(
        value = "username",
        alternate = ["user_name", "name"]
    )
    var username: String? = null,
    @SerializedName(
        value = "headimage",
        alternate = ["user_head_image", "head_image", "headImage"]
    )
    var avatar: String? = null,
    var phone: String? = null,

    @SerializedName(
        value = "headcolor",
        alternate = ["head_color", "user_head_color"]
    )
    var colorFlag: Int = 0,
    @SerializedName(
        value = "WorkForce",
        alternate = ["workforce", "user_workforce"]
    )
    var workForce: Boolean = true,

    @SerializedName("children")
    val children: ArrayList<MemberBeanChildren> = ArrayList(),

    @SerializedName("date")
    val time: String? = null,
    @SerializedName("remark")
    val description: String? = null,
    @SerializedName(
        value = "isCoWork",
        alternate = ["is_co_work"]
    )
    var isCoWork: Boolean = false,

    @SerializedName(value = "orgId", alternate = ["org_id"])
    var orgId: String = "",

    @SerializedName(value = "orgName", alternate = ["org_name"])
    var orgName: String = "",

    @SerializedName(value = "lawFirmName", alternate = ["law_firm_name"])
    var lawFirmName: String = "",

    @SerializedName(value = "lawFirmId", alternate = ["law_firm_id"])
    var lawFirmId: String = ""
) : Parcelable, InsertData, NewSideBar.Indexable<String> {
    /**
     * Takes the other names callers use for id, username, avatar, colorFlag, workForce and isCoWork;
     * the first non-null one of each group wins.
     */
    constructor(
        id: String? = null, username: String? = null, avatar: String? = null, phone: String? = null, colorFlag: Int? = null,
        userId: String? = null, peopleId: String? = null,
        name: String? = null, userName: String? = null, nick: String? = null, nickname: String? = null,
        peopleName: String? = null, displayName: String? = null,
        icon: String? = null, headImage: String? = null, headImagePath: String? = null, picImage: String? = null,
        avatarPicUrl: String? = null, image: String? = null, headImg: String? = null, url: String? = null,
        color: Int? = null, colourFlag: Int? = null, headColorFlag: Int? = null, userColorFlag: Int? = null,
        headColorIndex: Int? = null, userHeadColor: Int? = null, memberColor: Int? = null, projectRole: Int? = null,
        type: Int? = null, iconRes: Int? = null,
        workforce: Boolean? = null, working: Boolean? = null, isCoworker: Boolean? = null
    ) : this(
        id = id ?: userId ?: peopleId ?: "",
        username = username ?: name ?: userName ?: nick ?: nickname ?: peopleName ?: displayName,
        avatar = avatar ?: icon ?: headImage ?: headImagePath ?: picImage ?: avatarPicUrl ?: image ?: headImg ?: url,
        phone = phone,
        colorFlag = colorFlag ?: color ?: colourFlag ?: headColorFlag ?: userColorFlag ?: headColorIndex
            ?: userHeadColor ?: memberColor ?: projectRole ?: type ?: iconRes ?: 0,
        workForce = workforce ?: working ?: true,
        isCoWork = isCoworker ?: false
    )

    companion object {
        @JvmField
        val CREATOR = Creator()
        // Returns a value from 0 to 6; the generator is reseeded from the clock on each call, so
        // two calls in the same millisecond return the same value.
        fun makeRandomColorFlag(): Int {
            return Random(System.currentTimeMillis()).nextInt(7)
        }
    }

    // Encodes the member by id alone, for example id "42" becomes "&42&".
    private class MemberConvert(private val memberBean: MemberBean) : FormatRange.FormatData {
        override fun formatCharSequence(): CharSequence {
            return "&" + memberBean.id + "&"
        }
    }

    // Encodes id and username together, for example id "42" and username "Ann" become
    // "{42<#-#>Ann}".
    private class AtConvert(private val memberBean: MemberBean) : FormatRange.FormatData {
        override fun formatCharSequence(): CharSequence {
            return "{" + memberBean.id + "<#-#>" + memberBean.username + "}"
        }
    }

    // Only id is compared, so two beans with the same id but different names or orgs are equal;
    // hashCode follows the same rule, which keeps sets and maps consistent.
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val bean = o as MemberBean

        return id == bean.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    // Visible mention text, for example username "Ann" gives "@Ann " with a trailing space.
    override fun charSequence(): CharSequence {
        return String.format("@%s ", username)
    }

    // The session flag is checked on every call, so the token format follows the session's current
    // mode rather than the mode when the bean was created.
    override fun formatData(): FormatRange.FormatData {
        return if (SessionProvider.get().isCooperateVersion) {
            AtConvert(this)
        } else {
            MemberConvert(this)
        }
    }

    // The same resource color is returned for every member.
    override fun color(): Int {
        return ContextCompat.getColor(
            CicadaApp.getMyApplicationContext(),
            R.color.cooperate_color_fachan_blue
        )
    }

    // Sidebar grouping and sorting key; it is null when username is null.
    override fun getIndexable(): String? {
        return this.username
    }

    override fun describeContents(): Int {
        return 0
    }

    // The field order here is the wire format; Creator.createFromParcel must read the same fields
    // in the same order.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(username)
        dest.writeString(avatar)
        dest.writeString(phone)
        dest.writeInt(colorFlag)
        // The boolean is sent as 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(if (workForce) 1 else 0)
        // The count goes before the children so the reader knows how many nested records to read
        // before it reads time.
        dest.writeInt(children.size)
        for (temp in children) {
            temp.writeToParcel(dest, 0)
        }
        dest.writeString(time)
        dest.writeString(description)
        dest.writeInt(if (isCoWork) 1 else 0)
        dest.writeString(orgId)
        dest.writeString(orgName)
        dest.writeString(lawFirmName)
        dest.writeString(lawFirmId)
    }

    // Mirrors writeToParcel field by field; a field added or moved on one side breaks every value
    // read after it.
    class Creator : Parcelable.Creator<MemberBean> {
        override fun createFromParcel(parcel: Parcel): MemberBean {
            // The non-null assertions on id and the org and law-firm strings hold because those
            // properties are non-null Strings and are always written as strings.
            val id = parcel.readString()!!
            val username = parcel.readString()
            val avatar = parcel.readString()
            val phone = parcel.readString()
            val colorFlag = parcel.readInt()
            val workForce = parcel.readInt() != 0
            val size = parcel.readInt()
            val children: ArrayList<MemberBeanChildren> = ArrayList(size)
            for (index in 0 until size) {
                children.add(MemberBeanChildren.CREATOR.createFromParcel(parcel))
            }
            val time = parcel.readString()
            val description = parcel.readString()
            val isCoWork = parcel.readInt() != 0
            val orgId = parcel.readString()!!
            val orgName = parcel.readString()!!
            val lawFirmName = parcel.readString()!!
            val lawFirmId = parcel.readString()!!
            // Rebuilds the bean through the primary constructor with positional arguments, so the
            // argument order must match the property order.
            return MemberBean(
                id,
                username,
                avatar,
                phone,
                colorFlag,
                workForce,
                children,
                time,
                description,
                isCoWork,
                orgId,
                orgName,
                lawFirmName,
                lawFirmId
            )
        }

        override fun newArray(size: Int): Array<MemberBean?> {
            return arrayOfNulls(size)
        }
    }
}
