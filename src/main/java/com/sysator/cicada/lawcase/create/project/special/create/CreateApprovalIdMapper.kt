/*
 * Maps the raw approval-creation response to the id string of the created approval.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.http.NobodyConverterFactory

import io.reactivex.functions.Function

import org.json.JSONObject

object CreateApprovalIdMapper : Function<NobodyConverterFactory.NoBodyEntity, String> {

    override fun apply(t: NobodyConverterFactory.NoBodyEntity): String {
        // Bad JSON or a missing "id" gives "" here instead of an error in the stream.
        return try {
            JSONObject(t.json).getString("id")
        } catch (e: Exception) {
            ""
        }
    }
}
