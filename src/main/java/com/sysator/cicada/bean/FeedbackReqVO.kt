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
):Serializable
