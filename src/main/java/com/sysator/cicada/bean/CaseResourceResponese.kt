/*
 * Holds a single nullable id, which is null unless set.
 */
package com.sysator.cicada.bean

class CaseResourceResponese (
    var id:String?=null
)
