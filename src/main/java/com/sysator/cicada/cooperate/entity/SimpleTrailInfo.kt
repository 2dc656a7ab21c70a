/*
 * Holds the same id/name pairs as ProjectTrailLevelDetail (business scope, principal identity,
 * reason, trial stage), but with projectId in place of projectTrialId and no Parcelable support.
 * All fields are mutable and start as null.
 */
package com.sysator.cicada.cooperate.entity

class SimpleTrailInfo {
    var projectId: String? = null
    var businessScopeId: String? = null
    var businessScopeName: String? = null
    var principalIdentityId: String? = null
    var principalIdentityName: String? = null
    var reasonId: String? = null
    var reasonName: String? = null
    var trialStageId: String? = null
    var trialStageName: String? = null
}
