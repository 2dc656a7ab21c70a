package com.sysator.cicada.tools.bigdata

/**
 * Envelope of the child condition list; code 0 means success.
 */
class ChildCondListResponse(val code: Int = -1, val data: ChildCondList = ChildCondList(arrayListOf()))
