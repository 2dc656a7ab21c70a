/*
 * Each call returns CharacterParser.getInstance() instead of holding on to a cached value.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.login.CharacterParser

internal val PinyinConverter = { CharacterParser.getInstance() }
