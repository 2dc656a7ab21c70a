/*
 * Maps an approval-creation response body to the "id" string in its JSON, returning an empty
 * string when the JSON is malformed or lacks that key.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import com.sysator.cicada.http.NobodyConverterFactory.NoBodyEntity

import io.reactivex.functions.Function

import org.json.JSONObject

internal object CreateApprovalFunction : Function<NoBodyEntity, String> {
    override fun apply(it: NoBodyEntity): String {
        var id = ""
        try {
            id = JSONObject(it.json).getString("id")
        } catch (e: Exception) {
            // 解析失败时返回空字符串
        }

        return id
    }
}
