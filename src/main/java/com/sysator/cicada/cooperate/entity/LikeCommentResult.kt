/*
 * Carries a like count and a like state, both defaulting to zero.
 */
package com.sysator.cicada.cooperate.entity

data class LikeCommentResult(
    /**
     * 点赞数量
     */
    var likeTimes: Int = 0,
    /**
     * 点赞状态
     */
    var likeType: Int = 0
    )
