/*
 * Declares an empty class with no fields or methods; instances carry only their type.
 */
package com.sysator.cicada.cooperate.entity

class CreateProjectScopeChangeEvent {
}
