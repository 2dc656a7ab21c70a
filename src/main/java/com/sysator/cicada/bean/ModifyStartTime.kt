package com.sysator.cicada.bean

/**
 * Reply of the calendar start time change; nothing of it is read.
 */
class ModifyStartTime
