/*
 * Carries a group id and an index together as one immutable event value.
 */
package com.sysator.cicada.cooperate.entity.event

class RefreshGroupEvent(val groupId: String, val myIndex: Int) {

}
