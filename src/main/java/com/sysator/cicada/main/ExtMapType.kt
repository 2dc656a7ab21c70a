package com.sysator.cicada.main

import com.google.gson.reflect.TypeToken

/**
 * Gson type of the push extras map.
 */
class ExtMapType : TypeToken<Map<String, String>>()
