package com.sysator.cicada.bean

/**
 * Reply of the calendar end time change; nothing of it is read.
 */
class ModifyEndTime
