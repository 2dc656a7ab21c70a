/*
 * Enumerates the five error sources a CreateErrorScrollEvent can name in from.
 */
package com.sysator.cicada.bean

enum class CreateErrorType {
    CUSTOMER_INFO,PROJECT_NAME_INFO,
    PROJECT_MEMBER_INFO,
    APPROVAL_INFO,
    DETAIL_INFO
}
