package com.sysator.cicada.cooperate.entity

/**
 * Reply of the cooperate-version upgrade status check: whether the firm uses the cooperate version.
 */
class CooperateUpgradeStatus {
    var upgrade = false
}
