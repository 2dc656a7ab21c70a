/*
 * Keeps the account phone number, password and save-selected flag in an in-memory map backed by a
 * shared-preferences file. The single instance loads the file into memory when built, serves reads
 * from memory only, and applies each update or clear to both stores.
 */
package com.sysator.cicada.base.provider

import android.annotation.SuppressLint
import com.sysator.cicada.base.provider.serializer.MemoryHashMapSerializer
import com.sysator.cicada.base.provider.serializer.SharedPreferencesSerializer
import com.sysator.cicada.base.provider.serializer.Serializer

class PwdProviderImpl private constructor() : PwdProvider {


    companion object {
        private const val FILE_NAME = "sysator_account_info"
        /**
         * Lazy creation means the file is loaded once, on first access.
         */
        internal val pwdProvider: PwdProviderImpl by lazy {
            PwdProviderImpl()
        }
    }

    private val sharedPreferencesSerializer: Serializer =
        @SuppressLint("CommitPrefEdits")
        object : SharedPreferencesSerializer() {
            override fun getFileName(): String {
                return FILE_NAME
            }
        }

    /**
     * 使用字段个数作为初始化大小
     */
    private val memorySerializer = MemoryHashMapSerializer(PwdProvider.FIELDS.size)

    /**
     * Kotlin runs initializers in textual order, so this block must stay below both serializer
     * properties.
     */
    init {
        initAccountInfo()
    }

    private fun initAccountInfo() {

        memorySerializer.saveAll(sharedPreferencesSerializer.getAll())
    }

    override fun getPhoneNumber(): String {
        // A missing key or a non-String value gives an empty string.
        return memorySerializer.get("account_phone_number") as? String ?: ""
    }

    override fun getPwd(): String {
         return memorySerializer.get("account_pwd") as? String ?: ""
    }

    override fun getSaveSelected(): Boolean {
        return memorySerializer.get("account_save_selected") as? Boolean ?: false
    }

    override fun update(field: String, any: Any) {
        // 优先更新内存，再更新文件
        memorySerializer.save(field, any)
        sharedPreferencesSerializer.save(field, any)
    }

    override fun clear() {
        memorySerializer.clear()
        sharedPreferencesSerializer.clear()
    }

}
