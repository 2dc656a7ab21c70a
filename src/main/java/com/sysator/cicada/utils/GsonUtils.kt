/*
 * Wraps Gson with serializeNulls, building a new instance per call, so toJson writes null fields
 * explicitly; fromJson accepts either a Class or a generic Type.
 */
package com.sysator.cicada.utils

import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object GsonUtils {
     fun toJson(o: Any):String{
         return  GsonBuilder().serializeNulls().create().toJson(o)
    }

     fun <T>fromJson(json: String,type: Class<T>):T{
        return  GsonBuilder().serializeNulls().create().fromJson(json,type)
    }

    fun <T>fromJson(json: String,type: Type):T{
        return  GsonBuilder().serializeNulls().create().fromJson(json,type)
    }
}
