/*
 * Stores key-value pairs in a SharedPreferences file whose name each subclass supplies. Reads
 * return either the file's whole map or one entry from it.
 */
package com.sysator.cicada.base.provider.serializer

import com.sysator.cicada.utils.SharedPreferenceUtils

abstract class SharedPreferencesSerializer : Serializer {
    override fun save(key: String, value: Any?) {
        SharedPreferenceUtils.get(getFileName()).edit().also {
            // Only Int, Float, Long, Boolean and String are written. A null or any other type
            // leaves the key unchanged, and the empty edit is still applied.
            when(value) {
                is Int -> it.putInt(key, value)
                is Float -> it.putFloat(key, value)
                is Long -> it.putLong(key, value)
                is Boolean -> it.putBoolean(key, value)
                is String -> it.putString(key, value)
            }
        }.apply()
    }

    override fun get(key: String): Any? {
        return getAll()[key]
    }

    override fun saveAll(map: Map<String, *>) {
        map.forEach { entry ->
            save(entry.key, entry.value)
        }
    }

    override fun getAll(): Map<String, Any?> {
        return SharedPreferenceUtils.get(getFileName()).all
    }

    override fun clear() {
        SharedPreferenceUtils.get(getFileName()).edit().clear().apply()
    }

    abstract fun getFileName(): String
}
