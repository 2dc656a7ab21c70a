package com.sysator.cicada.cooperate.entity

/**
 * Reply of the paged approval process query; nothing of it is read.
 */
class ApprovalQueryResult
