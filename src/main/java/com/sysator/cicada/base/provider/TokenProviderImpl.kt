/*
 * Keeps auth token fields in a memory map that is filled from the preferences file once, when the
 * lazy singleton is first built, so every getter reads memory only. update and clear change both
 * stores together to keep them in step. Writing access_token also stamps token_update_time in
 * seconds, and isExpired compares that stamp against expire_in.
 */
package com.sysator.cicada.base.provider

import android.text.TextUtils
import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer
import com.sysator.cicada.base.provider.serializer.Serializer
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer

/**
 * Single shared instance built through the lazy holder below. Reads come from the in-memory
 * serializer; writes go to both it and the "sysator_token" preferences file.
 */
internal class TokenProviderImpl private constructor() : TokenProvider {

    private val memorySerializer: Serializer = MemoryHashMapSerializer(TokenProvider.FIELDS.size)
    private val sharedPreferencesSerializer: Serializer = object : SharedPreferencesSerializer() {
        override fun getFileName(): String = FILE_NAME
    }

    init {
        // Runs after both serializer properties are set, since Kotlin runs property initializers
        // and init blocks in declaration order; moving this block above them would touch unset
        // fields.
        initAccessToken()
    }

    companion object {
        /**
         * Use SharedPreferencesSerializer
         */
        private const val FILE_NAME = "sysator_token"

        val tokenProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TokenProviderImpl()
        }
    }

    override fun hasToken(): Boolean {
        val accessToken = memorySerializer["access_token"] as? String ?: ""
        val tokenType = memorySerializer["token_type"] as? String ?: ""
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(
            tokenType
        )
    }

    override fun getAccessToken(): String {
        val tokenType = memorySerializer["token_type"] as? String ?: ""
        val accessToken = memorySerializer["access_token"] as? String ?: ""

        // Joins type and token with a space, then trims: Bearer and abc give Bearer abc, while an
        // empty type gives abc with no leading space.
        return String.format("%s %s", tokenType, accessToken).trim { it <= ' ' }
    }

    override fun getAccessImToken(): String {
        return memorySerializer["access_token"] as? String ?: ""
    }

    override fun getClientLogo(): String {
        return memorySerializer["client_logo"] as? String ?: ""
    }

    override fun getRefreshToken(): String {
        return memorySerializer["refresh_token"] as? String ?: ""
    }

    override fun isExpired(): Boolean {
            val currentTime = System.currentTimeMillis() / 1000
            val tokenUpdateTime =
                memorySerializer["token_update_time"] as? Long ?: 0L
            val timeDelta = currentTime - tokenUpdateTime
            val expireIn = memorySerializer["expire_in"] as? Int ?: 0
            // Times are in seconds, and absent values read as 0. With nothing stored, the delta
            // equals the current time, so the token counts as expired.
            return timeDelta >= expireIn
        }

    private fun initAccessToken() {
        memorySerializer.saveAll(sharedPreferencesSerializer.getAll())
    }

    override fun update(field: String, any: Any) {
        // Only a new access_token restarts the expiry clock; saving other fields such as expire_in
        // keeps the old timestamp.
        if (field == "access_token") {
            val time = System.currentTimeMillis() / 1000
            memorySerializer.save("token_update_time", time)
            sharedPreferencesSerializer.save("token_update_time", time)
        }
        memorySerializer.save(field, any)
        sharedPreferencesSerializer.save(field, any)
    }

    override fun clear() {
        memorySerializer.clear()
        sharedPreferencesSerializer.clear()
    }
}
