package com.sysator.cicada.cooperate.entity

/**
 * Reply of the cooperate-version upgrade status check; nothing of it is read.
 */
class CooperateUpgradeStatus
