package com.sysator.cicada.base.provider

import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer
import com.sysator.cicada.base.provider.serializer.Serializer
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer

/**
 * Same store pattern as TokenProviderImpl: reads from memory, writes to memory and the
 * "sysator_session" preferences file. The keys are the ones cacheSession() writes.
 */
class SessionProviderImpl private constructor() : SessionProvider {

    private val memorySerializer: Serializer = MemoryHashMapSerializer(SessionProvider.FIELDS.size)
    private val sharedPreferencesSerializer: Serializer = object : SharedPreferencesSerializer() {
        override fun getFileName(): String = "sysator_session"
    }

    init {
        memorySerializer.saveAll(sharedPreferencesSerializer.getAll())
    }

    companion object {
        private val sessionProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SessionProviderImpl() }

        fun get(): SessionProvider = sessionProvider
    }

    private fun string(key: String) = memorySerializer[key] as? String ?: ""

    private fun bool(key: String) = memorySerializer[key] as? Boolean ?: false

    override fun getUserId() = string("id")

    override fun getUserName() = string("name")

    override fun getAvatar() = string("avatar")

    override fun getPhoneNumber() = string("phone")

    override fun getLawFirmId() = string("law_firm")

    override fun getOrganizationId() = string("organization_id")

    // 6 is the colour cacheSession() stores when the server sends none.
    override fun getColorFlag() = memorySerializer["colorFlag"] as? Int ?: 6

    override fun isVisitor() = bool("isVisitor")

    override fun isSupper() = bool("is_supper")

    override fun isTimingAdmin() = bool("is_time_admin")

    override fun bookStatus() = memorySerializer["book_status"] as? Int ?: 0

    // Stored by cacheSession() from the login's user info.
    override fun isCooperateVersion() = bool("is_cooperate_version")

    // Visitors have organization id "0" (UserInfo.isVisitor).
    override fun getHasOrg() = getOrganizationId().let { it.isNotEmpty() && it != "0" }

    override fun update(field: String, any: Any) {
        memorySerializer.save(field, any)
        sharedPreferencesSerializer.save(field, any)
    }

    override fun clear() {
        memorySerializer.clear()
        sharedPreferencesSerializer.clear()
    }
}
