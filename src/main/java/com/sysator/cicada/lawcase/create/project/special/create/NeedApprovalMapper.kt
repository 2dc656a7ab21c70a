/*
 * Maps the approval-check response to true only when its "need_approve" integer is 1. Malformed or
 * missing data throws and becomes a stream error.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.http.NobodyConverterFactory

import io.reactivex.functions.Function

import org.json.JSONObject

object NeedApprovalMapper : Function<NobodyConverterFactory.NoBodyEntity, Boolean> {

    override fun apply(t: NobodyConverterFactory.NoBodyEntity): Boolean {
        return JSONObject(t.json).getInt("need_approve") == 1
    }
}
