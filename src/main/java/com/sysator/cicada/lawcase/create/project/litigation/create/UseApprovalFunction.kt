/*
 * Yields true only when the response JSON's need_approve equals 1. Bad JSON or a missing key
 * throws JSONException, which fails the stream.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import com.sysator.cicada.http.NobodyConverterFactory.NoBodyEntity

import io.reactivex.functions.Function

import org.json.JSONObject

internal object UseApprovalFunction : Function<NoBodyEntity, Boolean> {
    override fun apply(it: NoBodyEntity): Boolean {
        return JSONObject(it.json).getInt("need_approve") == 1
    }
}
