/*
 * Serves permission flags from an in-memory map that is loaded once from the sysator_permission
 * SharedPreferences file, and sends each update and clear to both layers so they stay in step
 * across restarts.
 */
package com.sysator.cicada.base.provider

import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer

class PermissionProviderImpl : PermissionProvider {

    private val memorySerializer: MemoryHashMapSerializer by lazy {
        // Built on first use: reading sharedPreferencesSerializer here creates it as well, and
        // every stored entry is copied in before any lookup runs.
        MemoryHashMapSerializer(SessionProvider.FIELDS.size).apply {
            val map = sharedPreferencesSerializer.all
            saveAll(map)
        }
    }

    private val sharedPreferencesSerializer: SharedPreferencesSerializer by lazy {
        object : SharedPreferencesSerializer() {
            override fun getFileName(): String = FILE_NAME
        }
    }

    override fun hasPermission(code: String): Boolean {
        // A missing code, or a stored value that is not a Boolean, gives false.
        return memorySerializer[code] as? Boolean ?: false
    }

    override fun update(field: String, any: Any) {
        memorySerializer.save(field, any)
        sharedPreferencesSerializer.save(field, any)
    }

    override fun clear() {
        memorySerializer.clear()
        sharedPreferencesSerializer.clear()
    }

    companion object {

        fun get(): PermissionProvider = sessionProvider

        private val sessionProvider: PermissionProviderImpl by lazy { PermissionProviderImpl() }

        private const val FILE_NAME = "sysator_permission"
    }
}
