/*
 * Declares a class with no members, so an instance carries no data.
 */
package com.sysator.cicada.cooperate.entity

class EmptyApiResponse {
}
