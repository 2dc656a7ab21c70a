/*
 * Keeps the current user's permission resources in memory, both as a list and as a map keyed by
 * code. Lookups fall back to JSON stored in SharedPreferences under "StoredUserSources". Assigning
 * userSources fills the map, and hasUserSources checks that map before parsing the stored list.
 * The remaining functions each re-read and parse the stored "user_info" JSON into UserInfo on
 * every call and return one value from it.
 */
package com.sysator.cicada.bean

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysator.cicada.utils.SharedPreferenceUtils

object StoredUserSources {
    private var userSourcesList = ArrayList<Source>()
    /**
     * Keyed by Source.code. If two sources share a code, the later one in the list wins.
     */
    private var userSourcesMap = HashMap<String, Source>()
    var userSources: ArrayList<Source>
        get() = userSourcesList
        set(value) {
            // Only the list is replaced. The map is never cleared, so codes from an earlier
            // assignment still answer hasUserSources.
            userSourcesList = value
            for (item in value) {
                userSourcesMap[item.code] = item
            }
        }


    /**
     * 判断当前用户是否拥有该操作权限：
     * 先判断内存，若无则判断存储
     */
    fun hasUserSources(permissionCode: String): Boolean {
        var source = userSourcesMap[permissionCode]
        // On a memory miss the stored list is parsed again on every call. The result is not put
        // back into the map.
        if (source == null) {
            val jsonString =
                SharedPreferenceUtils.readObject("StoredUserSources", "StoredUserSources")
            if (jsonString != null) {
                val userSources =
                    GsonBuilder().create().fromJson<ArrayList<Source>>(
                        jsonString,
                        object : TypeToken<ArrayList<Source>>() {

                        }.type
                    )
                if (userSources?.isNotEmpty() == true) {
                    // Takes the first stored source whose code matches. For example, two entries
                    // with the same code means only index 0 of the filtered list is used.
                    userSources.filter {
                        it.code == permissionCode
                    }.apply {
                        if (isNotEmpty()) {
                            source = get(0)
                        }
                    }
                }
            }
        }
        // True only when a source was found and its owned flag is set. A found source with owned
        // false still gives false.
        return source != null && source!!.owned
    }

    /**
     * Any exception while reading or parsing is printed and the result is false. A missing
     * "user_info" also gives false.
     */
    fun isSupper(): Boolean {
        try {
            val jsonString =
                SharedPreferenceUtils.readObject("StoredUserSources", "user_info")
            if (jsonString != null) {
                val userInfo =
                    GsonBuilder().create().fromJson<UserInfo>(
                        jsonString,
                        object : TypeToken<UserInfo>() {

                        }.type
                    )
                return userInfo?.isSuper ?: false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isTimingAdmin(): Boolean {

        try {
            val jsonString =
                SharedPreferenceUtils.readObject("StoredUserSources", "user_info")
            if (jsonString != null) {
                val userInfo =
                    GsonBuilder().create().fromJson<UserInfo>(
                        jsonString,
                        object : TypeToken<UserInfo>() {

                        }.type
                    )
                return userInfo?.isTimingAdmin ?: false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isTrialAccount(): Boolean {
        try {
            val jsonString =
                SharedPreferenceUtils.readObject("StoredUserSources", "user_info")
            if (jsonString != null) {
                val userInfo =
                    GsonBuilder().create().fromJson<UserInfo>(
                        jsonString,
                        object : TypeToken<UserInfo>() {

                        }.type
                    )
                // Only the exact string "1" counts as a trial. Any other value, a null, or an
                // exception gives false, and exceptions here are not logged.
                return userInfo?.isTrial == "1"
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun isBigDataUser(): Boolean {
        try {
            val jsonString =
                SharedPreferenceUtils.readObject("StoredUserSources", "user_info")
            if (jsonString != null) {
                val userInfo =
                    GsonBuilder().create().fromJson<UserInfo>(
                        jsonString,
                        object : TypeToken<UserInfo>() {

                        }.type
                    )
                return userInfo.isBigDataUser
            }
        } catch (e: Exception) {
        }
        return false
    }


    /**
     * This one has no try/catch, so a parse exception reaches the caller. With nothing stored it
     * returns an empty string, otherwise whatever expireDate holds.
     */
    fun expirationDate(): String? {
        val jsonString =
            SharedPreferenceUtils.readObject("StoredUserSources", "user_info")
        if (jsonString != null) {
            val userInfo =
                GsonBuilder().create().fromJson<UserInfo>(
                    jsonString,
                    object : TypeToken<UserInfo>() {

                    }.type
                )
            return userInfo?.expireDate
        }
        return ""
    }

}
