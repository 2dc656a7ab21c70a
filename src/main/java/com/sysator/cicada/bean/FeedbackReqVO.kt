package com.sysator.cicada.bean

import java.io.Serializable

/**
 * applyId and caseSourceId may be null; content and feedbackDate must always be supplied.
 */
data class FeedbackReqVO(
    val applyId: String?,
    val caseSourceId: String?,
    val content: String,
    val feedbackDate: String
):Serializable {
    companion object {
        /** Callers name caseSourceId, content and feedbackDate caseId, feedbackContent and feedbackTime. */
        operator fun invoke(applyId: String?, caseId: String?, feedbackContent: String, feedbackTime: String) =
            FeedbackReqVO(applyId, caseId, feedbackContent, feedbackTime)
    }
}
