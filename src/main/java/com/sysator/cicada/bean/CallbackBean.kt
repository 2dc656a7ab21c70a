package com.sysator.cicada.bean

/**
 * Reply of the contact avatar upload request; nothing of it is read.
 */
class CallbackBean
