/*
 * Holds a single integer status for project upgrade information, starting at 0.
 */
package com.sysator.cicada.cooperate.entity

class ProjectUpgradeInfo {
    var status = 0
}
