package com.sysator.cicada.bean

/**
 * Reply of adding a contact; nothing of it is read.
 */
class AddContactResultBean
