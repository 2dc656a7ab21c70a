/*
 * Class with no fields, and equality between instances is by identity.
 */
package com.sysator.cicada.cooperate.entity

class UpdateProjectDetailEvent(
)
